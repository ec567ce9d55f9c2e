package app.holder;

import android.view.View;
import android.widget.TextView;

import app.viewholder.ClickableViewHolder;

import cn.qjm.fym.R;

import org.xutils.view.annotation.ViewInject;

/**
 * A subtitle row of a topic page.
 */
public class SubtitleViewHolder extends ClickableViewHolder {
    /**
     * Injected by xUtils from the title view id, shared with the "more" row.
     */
    @ViewInject(R.id.main_news_listitem_title)
    public TextView subtitleView;

    public SubtitleViewHolder(View view) {
        super(view);
    }
}
