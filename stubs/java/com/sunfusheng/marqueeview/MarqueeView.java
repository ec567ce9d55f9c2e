package com.sunfusheng.marqueeview;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MarqueeView (com.sunfusheng.marqueeview, not served here): shows a list of words one
 * at a time, switching to the next every few seconds with the given in/out animations, and reports
 * a tap on the shown word with its position and view.
 */
public class MarqueeView extends ViewFlipper {

    public interface OnItemClickListener {
        void onItemClick(int position, TextView textView);
    }

    private static final int INTERVAL = 3000;

    private final List<CharSequence> items = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The mv* XML attributes, such as interval, text size, text colour and gravity, are
        // ignored here; the real MarqueeView reads them.
        setFlipInterval(INTERVAL);
    }

    /** Shows the words one after another; inAnimResId and outAnimResId animate each change. */
    public void startWithList(List<? extends CharSequence> words, int inAnimResId, int outAnimResId) {
        stopFlipping();
        removeAllViews();
        clearAnimation();
        items.clear();
        if (words != null) {
            items.addAll(words);
        }
        for (int i = 0; i < items.size(); i++) {
            addView(createTextView(items.get(i), i));
        }
        setAnimations(inAnimResId, outAnimResId);
        if (items.size() > 1) {
            startFlipping();
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    private TextView createTextView(CharSequence text, final int position) {
        final TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setText(text);
        textView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(position, textView);
            }
        });
        return textView;
    }

    private void setAnimations(int inAnimResId, int outAnimResId) {
        try {
            if (inAnimResId != 0) {
                setInAnimation(AnimationUtils.loadAnimation(getContext(), inAnimResId));
            }
            if (outAnimResId != 0) {
                setOutAnimation(AnimationUtils.loadAnimation(getContext(), outAnimResId));
            }
        } catch (Resources.NotFoundException e) {
            // Without the animations the words change without motion
            setInAnimation(null);
            setOutAnimation(null);
        }
    }
}
