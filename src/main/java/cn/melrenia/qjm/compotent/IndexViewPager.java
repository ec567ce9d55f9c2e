/*
 * A ViewPager whose paging can be switched off through setViewTouchMode, which also starts or ends
 * a fake drag, and whose touch handlers turn an IllegalArgumentException from the base pager into
 * a plain false.
 */
package cn.melrenia.qjm.compotent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * 主界面ViewPager类
 */
public class IndexViewPager extends ViewPager {
    // 是否禁止滑动
    private boolean viewTouchDisabled = false;

    public IndexViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean arrowScroll(int direction) {
        // While paging is disabled, arrow keys cannot change the page.
        if (viewTouchDisabled) {
            return false;
        }
        // Only left and right page; up, down and other focus directions return false.
        if (direction != View.FOCUS_LEFT && direction != View.FOCUS_RIGHT) {
            return false;
        }
        return super.arrowScroll(direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting while disabled keeps child views receiving the whole gesture, so swipes
        // never turn into paging.
        if (viewTouchDisabled) {
            return false;
        }
        // An IllegalArgumentException from the base pager is swallowed and reported as not
        // intercepted.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException ignore) {
        }
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Likewise, such an exception here counts as the event not being handled.
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException ignore) {
        }
        return false;
    }

    public void setViewTouchMode(boolean touchMode) {
        // touchMode true disables swiping. beginFakeDrag() or endFakeDrag() runs only when isFakeDragging() differs from the
        // requested mode, so repeating the same value does nothing extra.
        if (touchMode && !isFakeDragging()) {
            beginFakeDrag();
        } else if (!touchMode && isFakeDragging()) {
            endFakeDrag();
        }
        // The flag is stored after the fake drag state is changed; arrowScroll and
        // onInterceptTouchEvent read it.
        this.viewTouchDisabled = touchMode;
    }
}
