/*
 * A VideoView whose measured size is whatever was last passed to setMeasuredSize, in place of the
 * size VideoView computes.
 */
package cn.melrenia.qjm.compotent;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class AdVideoView extends VideoView {

    public AdVideoView(Context context) {
        super(context, null);
    }

    public AdVideoView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public AdVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, 0);
    }

    private int measuredWidth, measuredHeight;

    /**
     * Stores the size and requests a layout pass, so onMeasure applies it on the next pass.
     */
    public void setMeasuredSize(int width, int height) {
        measuredWidth = width;
        measuredHeight = height;
        requestLayout();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // super.onMeasure still runs first and its result is then replaced; until setMeasuredSize
        // is called both fields are 0, so the view measures 0 by 0.
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
