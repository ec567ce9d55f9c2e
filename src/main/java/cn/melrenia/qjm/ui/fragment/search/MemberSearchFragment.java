/*
 * Searches users by the keywords passed in the fragment arguments and pages the results into a
 * list. onCreate reads the keywords, and loadData runs the search as an xUtils background task.
 * The task hands each result page to the base list, or shows the empty view if the search fails.
 * onDestroyView cancels a search that is still pending.
 */
package cn.melrenia.qjm.ui.fragment.search;

import android.os.Bundle;

import androidx.annotation.Nullable;

import http.BaseApi;
import search.MemberItem;
import adapter.ListAdapter;
import adapter.MemberSearchAdapter;
import app.user.model.LoginSession;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.common.CommonTextUtils;
import cn.melrenia.qjm.ui.api.UserApi;
import cn.melrenia.qjm.ui.fragment.base.BaseListFragment;
import profile.UserProfile;
import profile.UserProfileList;

import org.xutils.common.task.AbsTask;
import org.xutils.x;

public class MemberSearchFragment extends BaseListFragment<UserProfile> {

    /**
     * Read once in onCreate and empty when the argument is absent, which stops loadData from
     * searching.
     */
    private String keywords;
    /**
     * Kept so that onDestroyView can cancel the latest search, since each loadData call replaces
     * it.
     */
    private AbsTask<UserProfileList> searchTask;

    @Override
    protected ListAdapter createAdapter() {
        return new MemberSearchAdapter();
    }

    @Override
    protected BaseApi createApi() {
        return new UserApi();
    }

    @Override
    protected void loadData(LoginSession session) {
        if (!CommonTextUtils.isBlank(keywords)) {
            // The search runs only with search words.
            searchTask = x.task().start(new AbsTask<UserProfileList>() {
                @Override
                protected UserProfileList doBackground() throws Throwable {
                    final UserApi api = (UserApi) createApi();
                    // Uses the base list's current pageNumber and getPageSize(), so the base class
                    // decides which page is requested.
                    final UserProfileList resultContent = (UserProfileList) api.searchUsers(pageNumber, getPageSize(), keywords);
                    return resultContent;
                }

                @Override
                protected void onSuccess(UserProfileList result) {
                    onPageLoaded(result);
                    // Refresh runs after onPageLoaded so that the adapter redraws with the page it
                    // was just given.
                    adapter.refresh(recyclerView);
                }

                @Override
                protected void onError(Throwable ex, boolean isCallbackError) {
                    emptyLayout.showEmpty();
                }
            });
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        keywords = getArguments().getString("keywords", "");
    }

    @Override
    public void onRefresh() {

    }

    @Override
    protected Class getItemClass() {
        return MemberItem.class;
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.search_main_fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (searchTask != null) {
            searchTask.cancel();
        }
    }
}
