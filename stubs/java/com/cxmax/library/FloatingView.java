package com.cxmax.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Stand-in for FloatingView (com.cxmax.library, not served here): an image button floating over the
 * screen. Its listener hears taps, and hears when the view is released (taken off the window) so
 * that the image request behind it can be cleared.
 */
public class FloatingView extends AppCompatImageView {

    public interface ClickListener {
        void onClick(View view);

        void onRelease();
    }

    private ClickListener clickListener;

    public FloatingView(Context context) {
        this(context, null);
    }

    public FloatingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        super.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        });
    }

    public void setClickListener(ClickListener listener) {
        clickListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (clickListener != null) {
            clickListener.onRelease();
        }
    }
}
