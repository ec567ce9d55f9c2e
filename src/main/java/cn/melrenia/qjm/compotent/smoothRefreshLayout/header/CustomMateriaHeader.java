/*
 * A pull-to-refresh header for SmoothRefreshLayout: a FrameLayout holding one 36 dp indeterminate
 * ProgressBar, tinted with the given colour and centred between 12 dp paddings. It reacts to the
 * layout's callbacks only by switching the spinner's visibility. onRefreshPrepare and
 * onRefreshBegin show it, and onRefreshComplete and onReset hide it; it also starts out hidden.
 */
package cn.melrenia.qjm.compotent.smoothRefreshLayout.header;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.R;
import me.dkzwm.widget.srl.SmoothRefreshLayout;
import me.dkzwm.widget.srl.extra.IRefreshView;

/**
 * The pull-to-refresh header: a round progress spinner that shows while the list is pulled down
 * and spins while it refreshes.
 */
public class CustomMateriaHeader extends FrameLayout implements IRefreshView {
    private final ProgressBar progressBar;

    public CustomMateriaHeader(Context context) {
        // The one-argument form uses the plain resource colour, without the theme lookup.
        this(context, false);
    }

    /**
     * @param themeEnabled colour the spinner with the remote theme colour
     */
    public CustomMateriaHeader(Context context, boolean themeEnabled) {
        // themeEnabled picks AppContext.getColorCompat over the direct resource lookup for the
        // same colorAccent id.
        this(context, themeEnabled
                ? AppContext.getInstance().getColorCompat(context.getResources(), R.color.colorAccent)
                : context.getResources().getColor(R.color.colorAccent));
    }

    public CustomMateriaHeader(Context context, @ColorInt int color) {
        super(context);
        // The 36 dp spinner plus 12 dp of padding above and below gives the frame a content height
        // of 60 dp, which is 180 px at density 3.
        int size = (int) (36 * context.getResources().getDisplayMetrics().density);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        // The tint list recolours the spinner's indeterminate drawable in place of its theme
        // colour.
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(color));
        addView(progressBar, new LayoutParams(size, size, Gravity.CENTER));
        // INVISIBLE rather than GONE keeps the spinner's space, so the header measures the same
        // height whether or not the spinner shows.
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public int getType() {
        return TYPE_HEADER;
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onReset(SmoothRefreshLayout layout) {
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onRefreshPrepare(SmoothRefreshLayout layout) {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefreshBegin(SmoothRefreshLayout layout) {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefreshComplete(SmoothRefreshLayout layout, boolean isSuccessful) {
        progressBar.setVisibility(View.INVISIBLE);
    }
}
