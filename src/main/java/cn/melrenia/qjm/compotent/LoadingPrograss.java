/*
 * A ProgressBar that never consumes touch events.
 */
package cn.melrenia.qjm.compotent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ProgressBar;

/**
 * loading 进度组件
 */
public class LoadingPrograss extends ProgressBar {

    public LoadingPrograss(Context context) {
        super(context);
    }

    public LoadingPrograss(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingPrograss(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the parent handle touches that land on the bar, so showing it does
        // not swallow taps.
        return false;
    }
}
