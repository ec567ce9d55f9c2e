/*
 * A GridView that measures to the full height of all its rows instead of scrolling, for use inside
 * a scrolling parent, and that does not consume touches itself.
 */
package cn.melrenia.qjm.compotent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

public class IndexPictureGroup extends GridView {

    public IndexPictureGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexPictureGroup(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a very large size lets GridView measure every row; the value is shifted
        // right by 2 because the top two bits of a measure spec hold the mode.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false leaves touches on the grid to its parent.
        return false;
    }
}
