/*
 * A load-more footer for SmoothRefreshLayout that draws three balls in a row. A ValueAnimator
 * loops phase from 0 to 1 every 750 ms; each frame stores phase and invalidates. onDraw derives
 * each ball's radius from phase, offset by a third per ball, so the swell passes from ball to
 * ball. onRefreshBegin starts the loop, and onReset, onRefreshComplete and detaching from the
 * window stop it.
 */
package cn.melrenia.qjm.compotent.smoothRefreshLayout.footer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.R;
import me.dkzwm.widget.srl.SmoothRefreshLayout;
import me.dkzwm.widget.srl.extra.IRefreshView;

/**
 * The load-more footer: three balls that pulse one after the other while more items load.
 */
public class BallPulseFooter extends View implements IRefreshView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Radius and height are fixed from density at construction: 4 dp balls in a 48 dp tall footer.
     */
    private final float radius;
    private final int height;
    /**
     * The animator is non-null only while the pulse runs, and start uses it as a guard so a second
     * onRefreshBegin does not stack another animator.
     */
    private ValueAnimator animator;
    private float phase;

    /**
     * @param themeEnabled colour the balls with the remote theme colour
     */
    public BallPulseFooter(Context context, boolean themeEnabled) {
        // When themeEnabled is set, the accent colour comes through AppContext.getColorCompat;
        // otherwise it is read straight from resources.
        this(context, themeEnabled
                ? AppContext.getInstance().getColorCompat(context.getResources(), R.color.colorAccent)
                : context.getResources().getColor(R.color.colorAccent));
    }

    public BallPulseFooter(Context context, @ColorInt int color) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 4 * density;
        height = (int) (48 * density);
        paint.setColor(color);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width follows the parent's spec, but the height is always the fixed 48 dp, whatever
        // the parent offers.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < 3; i++) {
            // Each ball is a third of a cycle behind the one before it.
            float t = (phase + i / 3f) % 1f;
            // The scale runs from 0.4 to 1.0 along a half sine: t 0 gives 0.4, t 0.5 gives 1.0 and
            // t 0.25 gives about 0.82.
            float scale = 0.4f + 0.6f * (float) Math.abs(Math.sin(Math.PI * t));
            // The balls sit at -4, 0 and +4 radii from the centre, two diameters apart centre to
            // centre.
            canvas.drawCircle(cx + (i - 1) * radius * 4, cy, radius * scale, paint);
        }
    }

    private void start() {
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(750);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(a -> {
            phase = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    private void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Resetting phase to 0 and redrawing leaves the balls in the same still pose each time
        // loading stops.
        phase = 0;
        invalidate();
    }

    @Override
    public int getType() {
        return TYPE_FOOTER;
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onReset(SmoothRefreshLayout layout) {
        stop();
    }

    @Override
    public void onRefreshBegin(SmoothRefreshLayout layout) {
        start();
    }

    @Override
    public void onRefreshComplete(SmoothRefreshLayout layout, boolean isSuccessful) {
        stop();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The animator is stopped before detaching so an infinite animation does not keep running
        // and invalidating a view that is no longer in a window.
        stop();
        super.onDetachedFromWindow();
    }
}
