/*
 * Draws a round progress wheel: a faint full ring as the track, a white arc over it whose sweep in
 * degrees is the progress, and a line of text in the middle. setProgress clamps to 0..360, and
 * setText turns null into an empty string. Each setter and reset calls invalidate, so the next
 * onDraw shows the new state. onDraw reads only the fields and reuses one RectF.
 */
package cn.melrenia.qjm.compotent.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round progress wheel with a text in its middle: the rim fills by setProgress (360 is a full
 * turn) and reset() empties it.
 */
public class ProgressWheel extends View {
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress = 0;
    private String text = "";

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke widths and text size are given in dp and scaled by density, so 4 dp is 8 px on a
        // screen with density 2.0.
        float density = context.getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(4 * density);
        rimPaint.setColor(0x44FFFFFF);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(4 * density);
        barPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(14 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    public void setProgress(int progress) {
        // For example, 400 becomes 360 (a full ring) and -5 becomes 0.
        this.progress = Math.max(0, Math.min(progress, 360));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void reset() {
        progress = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The square shrinks by one stroke width on each side so the stroke, drawn centred on the
        // oval's edge, stays inside the view. A 100x80 view with an 8 px stroke gets a 64 px
        // square at left 18, top 8.
        float inset = rimPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight()) - 2 * inset;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        bounds.set(left, top, left + size, top + size);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        // The arc starts at -90 degrees, the top, and sweeps clockwise by progress degrees.
        canvas.drawArc(bounds, -90, progress, false, barPaint);
        // Offsetting the baseline by half of ascent plus descent puts the text's middle, not its
        // baseline, at the view's vertical centre.
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, getWidth() / 2f, y, textPaint);
    }
}
