/*
 * A RecyclerView that refuses every touch: dispatchTouchEvent returns false without passing the
 * event on, so neither the list nor its items handle it.
 */
package cn.melrenia.qjm.compotent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 给ViewPager嵌套的回收视图，设置不接管事件
 */
public class DisableItemClickRecylerView extends RecyclerView {
    public DisableItemClickRecylerView(Context context) {
        super(context);
    }

    public DisableItemClickRecylerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DisableItemClickRecylerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false for ACTION_DOWN tells the parent this view did not take the gesture, so
        // the parent's own touch handling gets it.
        return false;
    }
}
