package com.basics.ui.widget.statusview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RawRes;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

/**
 * Stand-in for HintLayout (com.basics.ui.widget.statusview, a status-view widget not served here):
 * a layer over a screen's content that shows a hint, made of an icon or a looping Lottie animation
 * (from a raw resource) above a line of text, and can be shown and hidden.
 */
public class HintLayout extends FrameLayout {

    private final LottieAnimationView iconView;
    private final TextView hintView;

    public HintLayout(Context context) {
        this(context, null);
    }

    public HintLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int size = (int) (120 * getResources().getDisplayMetrics().density);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        iconView = new LottieAnimationView(context);
        hintView = new TextView(context);
        hintView.setGravity(Gravity.CENTER);
        box.addView(iconView, new LinearLayout.LayoutParams(size, size));
        box.addView(hintView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
        bringToFront();
    }

    public void hide() {
        iconView.cancelAnimation();
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void setIcon(Drawable drawable) {
        iconView.cancelAnimation();
        iconView.setImageDrawable(drawable);
    }

    /** Plays the Lottie animation of the raw resource, looping. */
    public void setAnim(@RawRes int animId) {
        iconView.setAnimation(animId);
        iconView.setRepeatCount(LottieDrawable.INFINITE);
        iconView.playAnimation();
    }

    public void setHint(CharSequence hint) {
        hintView.setText(hint);
    }
}
