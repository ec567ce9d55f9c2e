/*
 * The button's own compound drawables stay in savedDrawables while the spinner or an end drawable
 * takes one chosen side, and restore() puts them back. restoreTask is the delayed restore that
 * start(), cancel() and detaching remove.
 */
package com.ixnoza.loadingbutton;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

/**
 * Stand-in for LoadingButton (com.ixnoza.loadingbutton, not served here): a button that shows a
 * spinning loading drawable beside its text while work runs ({@link #start()}), then a success or
 * failure drawable for a moment ({@link #complete(boolean)}), or goes straight back to normal
 * ({@link #cancel()}). Its attributes are read through com.ixnoza.loadingbutton.R (the styleable
 * LoadingButton kept in src/main/java).
 */
public class LoadingButton extends AppCompatButton {

    private static final int POSITION_START = 0;
    private static final int POSITION_TOP = 1;
    private static final int POSITION_END = 2;
    private static final int POSITION_BOTTOM = 3;

    private final boolean disableClickOnLoading;
    private final boolean enableRestore;
    private final int endDrawableDuration;
    private final Drawable endSuccessDrawable;
    private final Drawable endFailDrawable;
    private final int loadingPosition;
    private final int loadingSize;
    private final SpinnerDrawable spinner;

    private boolean loading;
    private Drawable[] savedDrawables;
    private Runnable restoreTask;

    public LoadingButton(Context context) {
        this(context, null);
    }

    public LoadingButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public LoadingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LoadingButton, defStyleAttr, 0);
        disableClickOnLoading = a.getBoolean(R.styleable.LoadingButton_disableClickOnLoading, true);
        enableRestore = a.getBoolean(R.styleable.LoadingButton_enableRestore, true);
        endDrawableDuration = a.getInt(R.styleable.LoadingButton_endDrawableDuration, 1500);
        endSuccessDrawable = a.getDrawable(R.styleable.LoadingButton_endSuccessDrawable);
        endFailDrawable = a.getDrawable(R.styleable.LoadingButton_endFailDrawable);
        int color = a.getColor(R.styleable.LoadingButton_loadingDrawableColor, getCurrentTextColor());
        loadingPosition = a.getInt(R.styleable.LoadingButton_loadingDrawablePosition, POSITION_START);
        loadingSize = a.getDimensionPixelSize(R.styleable.LoadingButton_loadingEndDrawableSize, (int) (20 * density));
        a.recycle();
        spinner = new SpinnerDrawable(color, 2 * density);
        spinner.setBounds(0, 0, loadingSize, loadingSize);
    }

    /** Shows the loading drawable; clicks are ignored until complete or cancel. */
    public void start() {
        cancelRestore();
        if (!loading) {
            loading = true;
            if (savedDrawables == null) {
                savedDrawables = getCompoundDrawablesRelative();
            }
            if (disableClickOnLoading) {
                setEnabled(false);
            }
            showDrawable(spinner);
            spinner.start(this);
        }
    }

    /**
     * Ends loading and shows the success or failure drawable (if the layout gave one); the button
     * goes back to normal after the drawable's duration.
     */
    public void complete(boolean success) {
        stopLoading();
        Drawable end = success ? endSuccessDrawable : endFailDrawable;
        if (end == null) {
            restore();
            return;
        }
        end.setBounds(0, 0, loadingSize, loadingSize);
        showDrawable(end);
        if (enableRestore) {
            restoreTask = this::restore;
            postDelayed(restoreTask, endDrawableDuration);
        }
    }

    /** Ends loading at once and restores the button. */
    public void cancel() {
        cancelRestore();
        stopLoading();
        restore();
    }

    public boolean isLoading() {
        return loading;
    }

    private void stopLoading() {
        loading = false;
        spinner.stop();
    }

    private void cancelRestore() {
        if (restoreTask != null) {
            removeCallbacks(restoreTask);
            restoreTask = null;
        }
    }

    private void restore() {
        restoreTask = null;
        setEnabled(true);
        if (savedDrawables != null) {
            setCompoundDrawablesRelative(savedDrawables[0], savedDrawables[1], savedDrawables[2], savedDrawables[3]);
            savedDrawables = null;
        }
    }

    private void showDrawable(Drawable d) {
        Drawable[] old = savedDrawables != null ? savedDrawables : getCompoundDrawablesRelative();
        setCompoundDrawablesRelative(
                loadingPosition == POSITION_START ? d : old[0],
                loadingPosition == POSITION_TOP ? d : old[1],
                loadingPosition == POSITION_END ? d : old[2],
                loadingPosition == POSITION_BOTTOM ? d : old[3]);
    }

    @Override
    protected void onDetachedFromWindow() {
        spinner.stop();
        cancelRestore();
        super.onDetachedFromWindow();
    }

    /** A rotating three-quarter arc. */
    private static final class SpinnerDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF arc = new RectF();
        private ValueAnimator animator;
        private float angle;

        SpinnerDrawable(int color, float stroke) {
            paint.setColor(color);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        void start(final LoadingButton host) {
            stop();
            animator = ValueAnimator.ofFloat(0f, 360f);
            animator.setDuration(1000);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(a -> {
                angle = (float) a.getAnimatedValue();
                invalidateSelf();
                host.invalidate();
            });
            animator.start();
        }

        void stop() {
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            float inset = paint.getStrokeWidth();
            arc.set(getBounds());
            arc.inset(inset, inset);
            canvas.drawArc(arc, angle, 270f, false, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
