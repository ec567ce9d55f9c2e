package adapter;

import app.news.NewsItem;
import app.ui.adapter.ArticleCardAdapter;
import app.viewholder.PlayableItemViewHolder;
import cn.melrenia.qjm.R;

/**
 * The rows of the game list: a card with a play button.
 */
public class GameListAdapter extends ListAdapter<NewsItem> {
    public GameListAdapter() {
        super();
        registerItemView(R.layout.game_listitem, PlayableItemViewHolder::new, ArticleCardAdapter::new);
    }

    /**
     * Every row uses the game card whatever its display type, so the base mapping by type is not
     * used.
     */
    @Override
    protected int getItemLayout(NewsItem item) {
        return R.layout.game_listitem;
    }
}
