/*
 * Shows a paged game list by giving BaseListFragment a GameListAdapter, a PostApi and GameItem as
 * the item class, while keeping the base layout.
 */
package cn.melrenia.qjm.ui.fragment.game;

import game.GameItem;
import app.news.NewsItem;
import http.BaseApi;
import adapter.GameListAdapter;
import adapter.ListAdapter;
import cn.melrenia.qjm.ui.api.PostApi;
import cn.melrenia.qjm.ui.fragment.base.BaseListFragment;

/**
 * 手游网
 */
public class GameListFragment extends BaseListFragment<NewsItem> {

    @Override
    protected ListAdapter createAdapter() {
        return new GameListAdapter();
    }

    /**
     * Returns the base class layout unchanged, so this screen looks like the default list.
     */
    @Override
    protected int getLayoutResId() {
        return super.getLayoutResId();
    }

    @Override
    protected BaseApi createApi() {
        return new PostApi();
    }

    @Override
    protected Class getItemClass() {
        return GameItem.class;
    }


}
