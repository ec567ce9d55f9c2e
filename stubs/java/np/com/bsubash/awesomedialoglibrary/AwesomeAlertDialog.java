package np.com.bsubash.awesomedialoglibrary;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Stand-in for AwesomeDialog (np.com.bsubash.awesomedialoglibrary, a fork of SweetAlertDialog; not
 * served here). The dialog work is handed on to the served cn.pedant.SweetAlert.SweetAlertDialog.
 * What the fork adds and the callers use: setters that return this class, styled (CharSequence)
 * content text, a click listener typed on this class and a listener for links in the content text.
 */
public class AwesomeAlertDialog extends SweetAlertDialog {

    /** Click listener of the confirm and cancel buttons. */
    public interface OnSweetClickListener {
        void onClick(AwesomeAlertDialog dialog);
    }

    /** Called with the URL of a link tapped in the content text. */
    public interface OnLinkClickListener {
        void onLinkClick(String url);
    }

    private CharSequence contentText;
    private OnLinkClickListener linkClickListener;
    private TextView contentView;

    public AwesomeAlertDialog(Context context) {
        super(context);
    }

    public AwesomeAlertDialog(Context context, int alertType) {
        super(context, alertType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = findViewById(cn.pedant.SweetAlert.R.id.content_text);
        applyContentText();
    }

    @Override
    public AwesomeAlertDialog setTitleText(String text) {
        super.setTitleText(text);
        return this;
    }

    @Override
    public AwesomeAlertDialog setContentText(String text) {
        // SweetAlertDialog's onCreate sets the plain string again: keep the styled text then
        if (contentText == null || text == null || !text.equals(contentText.toString())) {
            contentText = text;
        }
        super.setContentText(text);
        applyContentText();
        return this;
    }

    /** Sets the content text, keeping its spans (links of an HTML text stay links). */
    public AwesomeAlertDialog setContentText(CharSequence text) {
        contentText = text;
        super.setContentText(text == null ? null : text.toString());
        applyContentText();
        return this;
    }

    @Override
    public AwesomeAlertDialog setConfirmText(String text) {
        super.setConfirmText(text);
        return this;
    }

    @Override
    public AwesomeAlertDialog setCancelText(String text) {
        super.setCancelText(text);
        return this;
    }

    @Override
    public AwesomeAlertDialog showCancelButton(boolean show) {
        super.showCancelButton(show);
        return this;
    }

    public AwesomeAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        super.setConfirmClickListener(wrap(listener));
        return this;
    }

    public AwesomeAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        super.setCancelClickListener(wrap(listener));
        return this;
    }

    /** Links in the content text call this listener instead of opening themselves. */
    public AwesomeAlertDialog setOnLinkClickListener(OnLinkClickListener listener) {
        linkClickListener = listener;
        applyContentText();
        return this;
    }

    private SweetAlertDialog.OnSweetClickListener wrap(final OnSweetClickListener listener) {
        if (listener == null) {
            // SweetAlertDialog closes itself when a button has no listener
            return null;
        }
        return new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog dialog) {
                listener.onClick(AwesomeAlertDialog.this);
            }
        };
    }

    private void applyContentText() {
        if (contentView == null || !(contentText instanceof Spanned)) {
            return;
        }
        SpannableStringBuilder text = new SpannableStringBuilder(contentText);
        if (linkClickListener != null) {
            for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
                final String url = span.getURL();
                int start = text.getSpanStart(span);
                int end = text.getSpanEnd(span);
                int flags = text.getSpanFlags(span);
                text.removeSpan(span);
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        linkClickListener.onLinkClick(url);
                    }
                }, start, end, flags);
            }
        }
        contentView.setText(text);
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
