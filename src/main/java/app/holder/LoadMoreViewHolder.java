package app.holder;

import android.view.View;
import android.widget.TextView;

import app.viewholder.ClickableViewHolder;

import cn.qjm.fym.R;

import org.xutils.view.annotation.ViewInject;

/**
 * The "more" row under a category of a topic page.
 */
public class LoadMoreViewHolder extends ClickableViewHolder {
    /**
     * Injected by xUtils from the title view id, the same id the subtitle row uses.
     */
    @ViewInject(R.id.main_news_listitem_title)
    public TextView loadMoreView;

    public LoadMoreViewHolder(View view) {
        super(view);
    }
}
