/*
 * Moves a floating video player by rewriting its FrameLayout margins while a finger drags it.
 * ACTION_DOWN stores the touch point and its offset from the margins. ACTION_MOVE puts the view at
 * the finger position minus that offset, clamped to 0..maxLeft and 0..maxTop. ACTION_UP consumes
 * the event only after a real drag, so a tap still reaches click handling.
 */
package ui.drag;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

/**
 * 监听视频小窗口拖动动作
 */
public class TouchDragListener implements View.OnTouchListener {

    /**
     * 手指按下时的X,Y坐标
     */
    private int downRawX, downRawY;
    /**
     * 视频容器能拖动到的最大左边界和上边界
     */
    private int maxLeft, maxTop;
    /**
     * 触摸时的位移量
     */
    private int offsetX, offsetY;

    private GSYBaseVideoPlayer targetView;  // 实际播放器实例

    /**
     * 构造函数，需要传递播放器实例及最大左边界和上边界
     */
    public TouchDragListener(GSYBaseVideoPlayer targetView, int maxLeft, int maxTop) {
        this.maxLeft = maxLeft;
        this.maxTop  = maxTop;
        this.targetView = targetView;
    }

    /**
     * 处理触摸事件
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 获取手指所在位置的x,y值
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();

        int eventAction = event.getAction();    // 获取事件类型
        switch (eventAction & MotionEvent.ACTION_MASK) {

            // 抬起操作：如果坐标差大于等于5像素，则判断为拖动操作，消费该事件
            case MotionEvent.ACTION_UP:
                // A move of 5 pixels or more on either axis counts as a drag. For example, down at
                // (100,100) and up at (103,106) differ by 6 in Y, so the event is consumed.
                if (Math.abs(downRawY - rawY) >= 5 || Math.abs(downRawX - rawX) >= 5) {
                    // 拖动窗口操作，这里不调用onClick（）方法
                    return true;
                }
                break;

            case MotionEvent.ACTION_DOWN:
                // 记录按下位置的x,y坐标值
                downRawX  = rawX;
                downRawY  = rawY;

                // The cast requires the player's parent to use FrameLayout params.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) targetView.getLayoutParams();
                // Keeping this offset stops the view jumping to put its corner under the finger.
                offsetX = rawX - lp.leftMargin;
                offsetY = rawY - lp.topMargin;
                break;

            case MotionEvent.ACTION_MOVE:
                lp = (FrameLayout.LayoutParams) targetView.getLayoutParams();
                // Example: offset (20,30), finger at (500,40) and maxLeft 400 give a left of 480,
                // clamped to 400, and a top of 10.
                int left = lp.leftMargin = rawX - offsetX;
                int top = lp.topMargin = rawY - offsetY;

                if (left >= maxLeft)
                    lp.leftMargin = maxLeft;
                if (top >= maxTop)
                    lp.topMargin = maxTop;

                if (lp.leftMargin <= 0)
                    lp.leftMargin = 0;
                if (lp.topMargin <= 0)
                    lp.topMargin = 0;

                targetView.setLayoutParams(lp);
                break;
        }

        // Returning false lets the view's own handling see down and move events.
        return false;
    }
}
