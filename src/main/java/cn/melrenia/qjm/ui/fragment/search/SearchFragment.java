/*
 * Lists post search results with a SearchAdapter fed by a PostApi inside the search layout, with
 * SearchItem as the item class.
 */
package cn.melrenia.qjm.ui.fragment.search;

import search.PostSummary;
import search.SearchItem;
import adapter.ListAdapter;
import adapter.SearchAdapter;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.ui.api.PostApi;
import cn.melrenia.qjm.ui.fragment.base.BaseListFragment;

public class SearchFragment extends BaseListFragment<PostSummary> {
    @Override
    protected ListAdapter createAdapter() {
        return new SearchAdapter<>();
    }

    @Override
    protected PostApi createApi() {
        return new PostApi();
    }

    /**
     * Overrides the base refresh with no action, so this list does nothing when refreshed.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.search_main_fragment;
    }

    @Override
    protected Class getItemClass() {
        return SearchItem.class;
    }
}
