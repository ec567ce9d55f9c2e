/*
 * Shows the followed-posts list for the logged-in user, loaded through the post API with caching
 * on. Without a login, refresh and load-more do nothing, both gestures are disabled and the empty
 * view asks the user to log in. Once a session arrives, the gestures are unlocked, the empty view
 * hides and the list refreshes itself.
 */
package cn.melrenia.qjm.ui.fragment;

import android.view.View;

import cn.melrenia.qjm.common.NavigationHelper;
import cn.melrenia.qjm.ui.api.PostApi;
import cn.melrenia.qjm.ui.fragment.base.BaseListFragment;

import adapter.ListAdapter;

import app.user.model.LoginSession;

import app.model.ListItem;

import http.BaseApi;

/**
 * 关注信息的数据列表
 */
public class IndexFollowInfoListFragment extends BaseListFragment<ListItem> {
    @Override
    protected BaseApi createApi() {
        return new PostApi();
    }

    @Override
    protected void buildCacheKey() {
        // The key joins the user info text with the page index, so cached pages never cross users
        // or pages, e.g. page 2 gives index_follow_info_<user info>_list_pageIndex_2.
        cacheKey = "index_follow_info_" + appContext.getUserLiveData().getValue().getUserInfo() + "_list_pageIndex_" + pageIndex;
    }

    @Override
    protected ListAdapter<ListItem> createAdapter() {
        return new ListAdapter<>();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The empty view doubles as the login prompt: its retry button opens the login dialog
        // instead of reloading.
        emptyView.setRetryListener(this::goLogin);
        emptyView.setHintText("请登录后查看");
    }

    private void goLogin(View view) {
        NavigationHelper.showUserLoginDialog(requireContext(), getChildFragmentManager());
    }

    @Override
    public void refresh() {
        if (appContext.hasLoginUser()) {
            super.refresh();
        }
    }

    @Override
    public void loadMore() {
        if (appContext.hasLoginUser()) {
            super.loadMore();
        }
    }

    @Override
    protected void onDataLoaded(final LoginSession data) {
        super.onDataLoaded(data);
        // Runs after the base class has handled the session, so the gestures and empty view follow
        // the new login state.
        updateLoginState();
    }

    private void updateLoginState() {
        if (!appContext.hasLoginUser()) {
            refreshLayout.setDisableRefresh(true);
            refreshLayout.setDisableLoadMore(true);
            emptyView.show();
        } else {
            refreshLayout.setDisableRefresh(false);
            refreshLayout.setDisableLoadMore(false);
            emptyView.hide();
            refreshLayout.autoRefresh();
        }
    }


    @Override
    protected boolean enableCache() {
        return true;
    }
}
