/*
 * A vertical letter index: the view's height is split into equal cells, one per letter from
 * setIndexText, and each letter is drawn in its cell, the chosen one in pink. A touch maps its y
 * to a cell index. Each move into a new cell records it as chosen, calls the listener with the
 * letter and shows the letter in the overlay text view. Lifting or cancelling clears the choice
 * and hides the overlay; chosen is -1 while no letter is held.
 */
package cn.melrenia.qjm.compotent.selectcity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The letter index beside the city list: draws the index letters top to bottom; touching or
 * dragging over a letter reports it and shows it in the overlay text view until the finger lifts.
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    /**
     * The view keeps its own copy of the index, refilled by setIndexText, so later changes to the
     * caller's list do not reach it.
     */
    private final List<String> letters = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    private TextView textView;
    private int chosen = -1;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // scaledDensity follows the user's font size setting, so the 12 sp letters grow with it.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setIndexText(List<String> indexText) {
        letters.clear();
        if (indexText != null) {
            letters.addAll(indexText);
        }
        invalidate();
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.isEmpty()) {
            return;
        }
        // For example, 26 letters in a 520 px view give 20 px cells.
        float cell = (float) getHeight() / letters.size();
        for (int i = 0; i < letters.size(); i++) {
            paint.setColor(i == chosen ? Color.parseColor("#f5729e") : Color.DKGRAY);
            // Adding half the text size to the cell centre moves the baseline down so the glyph
            // sits roughly in the middle of its cell.
            canvas.drawText(letters.get(i), getWidth() / 2f, cell * i + cell / 2 + paint.getTextSize() / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.isEmpty()) {
            return false;
        }
        // y over height, times the count, gives the cell: at y 130 in a 520 px view with 26
        // letters the index is 6. Positions far beyond the view give indices outside 0..count-1,
        // which the range check below skips. A y just above the top truncates to 0.
        int index = (int) (event.getY() / getHeight() * letters.size());
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            chosen = -1;
            if (textView != null) {
                textView.setVisibility(View.INVISIBLE);
            }
        } else if (index >= 0 && index < letters.size() && index != chosen) {
            chosen = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(letters.get(index));
            }
            if (textView != null) {
                textView.setText(letters.get(index));
                textView.setVisibility(View.VISIBLE);
            }
        }
        invalidate();
        // Returning true keeps the rest of the gesture (moves and up) coming to this view after
        // the down.
        return true;
    }
}
