/*
 * Shows exactly one of the content view and three state views built in code at a time: each show
 * call hides every other known view and brings the chosen one to the front. The content view is
 * looked up lazily as the first child that is not a state view, and the search repeats on later
 * calls until one is found.
 */
package ezy.ui.layout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stand-in for LoadingLayout (ezy.ui.layout, not served here): a frame around one content view that
 * shows either the content, a loading spinner, an empty notice or an error notice with a retry
 * button. The state views are built in code.
 */
public class LoadingLayout extends FrameLayout {

    private View contentView;
    private ProgressBar loadingView;
    private TextView emptyView;
    private LinearLayout errorView;
    private TextView errorText;
    private Button retryButton;
    private OnClickListener retryListener;

    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildStateViews(context);
    }

    private void buildStateViews(Context context) {
        loadingView = new ProgressBar(context);
        loadingView.setIndeterminate(true);
        emptyView = new TextView(context);
        emptyView.setText("暂无数据");
        emptyView.setGravity(Gravity.CENTER);

        errorView = new LinearLayout(context);
        errorView.setOrientation(LinearLayout.VERTICAL);
        errorView.setGravity(Gravity.CENTER);
        errorText = new TextView(context);
        errorText.setText("加载失败");
        errorText.setGravity(Gravity.CENTER);
        retryButton = new Button(context);
        retryButton.setText("重试");
        retryButton.setOnClickListener(v -> {
            if (retryListener != null) {
                retryListener.onClick(v);
            }
        });
        errorView.addView(errorText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        errorView.addView(retryButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        for (View v : new View[]{loadingView, emptyView, errorView}) {
            v.setVisibility(GONE);
            super.addView(v, -1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    /** The first child that is not a state view is the content. */
    private View findContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != loadingView && child != emptyView && child != errorView) {
                return child;
            }
        }
        return null;
    }

    public void showContent() {
        if (contentView == null) {
            contentView = findContentView();
        }
        show(contentView);
    }

    public void showLoading() {
        show(loadingView);
    }

    public void showEmpty() {
        show(emptyView);
    }

    public void showError() {
        show(errorView);
    }

    public LoadingLayout setErrorText(String text) {
        errorText.setText(text);
        return this;
    }

    public LoadingLayout setRetryListener(OnClickListener listener) {
        retryListener = listener;
        return this;
    }

    /** Colour of the loading spinner. */
    public LoadingLayout setProgressColor(int color) {
        loadingView.setIndeterminateTintList(ColorStateList.valueOf(color));
        return this;
    }

    /** Colour of the retry button. */
    public LoadingLayout setmButtonColor(int color) {
        retryButton.setBackground(new ColorDrawable(color));
        return this;
    }

    private void show(View shown) {
        if (contentView == null) {
            contentView = findContentView();
        }
        for (View v : new View[]{contentView, loadingView, emptyView, errorView}) {
            if (v != null) {
                v.setVisibility(v == shown ? VISIBLE : GONE);
            }
        }
        if (shown != null) {
            shown.bringToFront();
        }
    }
}
