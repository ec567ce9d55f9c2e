/*
 * Copies the library's view only in part. The figure count comes from setFigures alone, because
 * none of the library's own XML attributes are read (figures, cell margin, bottom-line colours and
 * height, cursor settings). No blinking cursor is drawn, and there is no listener for a changed or
 * completed code.
 */
package com.jkb.vcedittext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Stand-in for VercodeEditText (com.jkb.vcedittext, not served here): an input for a numeric
 * verification code of a fixed number of figures, drawn as one underlined cell per figure, that
 * opens the soft keyboard when it gets focus or is touched.
 */
public class VerificationCodeEditText extends AppCompatEditText {

    private static final int DEFAULT_FIGURES = 6;

    private int figures = DEFAULT_FIGURES;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();

    public VerificationCodeEditText(Context context) {
        this(context, null);
    }

    public VerificationCodeEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public VerificationCodeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFigures(DEFAULT_FIGURES);
        setCursorVisible(false);
        setBackground(null);
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                showKeyBoard(getContext());
            }
        });
    }

    /** Number of figures of the code: input stops there. */
    public void setFigures(int figures) {
        this.figures = figures;
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(figures)});
        invalidate();
    }

    public int getFigures() {
        return figures;
    }

    public void showKeyBoard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(this, InputMethodManager.SHOW_FORCED);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            requestFocus();
            setSelection(getText() == null ? 0 : getText().length());
            showKeyBoard(getContext());
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // One cell per figure: the figure centred above its own underline
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (figures <= 0 || width <= 0) {
            super.onDraw(canvas);
            return;
        }
        float cell = width / (float) figures;
        float gap = cell / 8;
        float bottom = getHeight() - getPaddingBottom() - linePaint.getStrokeWidth();
        CharSequence text = getText() == null ? "" : getText();
        Paint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        for (int i = 0; i < figures; i++) {
            float left = getPaddingLeft() + i * cell;
            linePaint.setColor(i == text.length() && isFocused() ? getHighlightColor() | 0xff000000 : getCurrentHintTextColor());
            canvas.drawLine(left + gap, bottom, left + cell - gap, bottom, linePaint);
            if (i < text.length()) {
                String figure = String.valueOf(text.charAt(i));
                textPaint.getTextBounds(figure, 0, 1, textBounds);
                float x = left + (cell - textPaint.measureText(figure)) / 2;
                float y = (getHeight() + textBounds.height()) / 2f;
                canvas.drawText(figure, x, y, textPaint);
            }
        }
    }
}
