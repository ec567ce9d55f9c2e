/*
 * A base activity that watches every touch before normal dispatch and calls returnToMain on a
 * rightward swipe. A swipe counts when a single-finger move has gone more than 70 px right of the
 * down point, stays within ±100 px vertically and moves vertically slower than 1000 px/s. Every
 * event is still passed on to super.dispatchTouchEvent.
 */
package cn.melrenia.qjm.ui;

import android.view.MotionEvent;
import android.view.VelocityTracker;

import cn.melrenia.qjm.ui.base.BaseActivity;

/**
 * 向右滑动时关闭该Activity
 */
public abstract class SwipRightCloseActivity extends BaseActivity {
    private VelocityTracker velocityTracker;
    private float downX;
    private float moveX;
    private float downY;
    private float moveY;

    private void addVelocitySample(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    /**
     * The units argument of 1000 gives pixels per second; the sign is dropped so upward and
     * downward speed count the same.
     */
    private int computeYVelocity() {
        velocityTracker.computeCurrentVelocity(1000);
        return Math.abs((int) velocityTracker.getYVelocity());
    }

    private void releaseVelocityTracker() {
        velocityTracker.recycle();
        velocityTracker = null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        addVelocitySample(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // The tracker is recycled on ACTION_UP, and the next event obtains a new one.
                releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1) {
                    moveX = event.getRawX();
                    moveY = event.getRawY();
                    // Distances are measured from the down point in raw screen pixels. For
                    // example, down at (100, 500) and a move to (180, 540) gives x 80 and y 40,
                    // which triggers the return if the vertical speed is below 1000.
                    int xDistance = (int) (moveX - downX);
                    int yDistance = (int) (moveY - downY);
                    int ySpeed = computeYVelocity();

                    if (xDistance > 70 && yDistance < 100 && yDistance > -100 && ySpeed < 1000) {
                        super.returnToMain();
                    }
                }
                break;

        }
        return super.dispatchTouchEvent(event);
    }
}
