/*
 * Runs a paged, pull-to-refresh list whose rows come from a subclass's API and adapter. onCreate
 * reads the arguments that fix the category id, search words, filter, layout and first page
 * number. onCreateView finds the views and sets up the pull listeners, and onViewCreated makes the
 * API and adapter and watches the login session. Each load goes through refresh or loadMore, which
 * set pageNumber and the cache key, then loadData, which sends category lists to a
 * CategoryListLoader and all others to a worker task that calls fetchPage. Both paths end in
 * onPageLoaded or onLoadFailed, which clear the loading flag and update the rows, pageIndex and
 * the empty layout.
 */
package cn.melrenia.qjm.ui.fragment.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.SavedStateViewModelFactory;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import adapter.ListAdapter;
import animator.ListItemAnimator;
import app.menu.model.LayoutStyle;
import app.menu.model.MenuNode;
import app.model.BaseList;
import app.model.ContentModel;
import app.news.NewsItem;
import app.storage.AppException;
import app.user.model.LoginSession;
import category.CategoryListLoader;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.common.CommonTextUtils;
import cn.melrenia.qjm.common.NavigationHelper;
import cn.melrenia.qjm.common.StorageUtils;
import cn.melrenia.qjm.ui.api.PostApi;
import cn.melrenia.qjm.ui.api.UserApi;
import cn.melrenia.qjm.ui.base.BaseFragment;
import ezy.ui.layout.LoadingLayout;
import http.BaseApi;
import me.dkzwm.widget.srl.SmoothRefreshLayout;

import org.xutils.common.task.AbsTask;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

/**
 * 分页列表基类：下拉刷新、上拉加载，数据来自 {@link #createApi()} 给出的接口，行由 {@link #createAdapter()}
 * 给出的适配器显示。
 * <p>
 * The page a subclass shows follows from its arguments and its API: a "keywords" argument searches
 * (posts through PostApi, filtered by "contentModelFilter", or users through UserApi), an item
 * class of the game list reads the game list, and any other PostApi list is the category list of
 * the menu node in "_object" (and "logicID"), loaded by {@link CategoryListLoader}.
 */
public abstract class BaseListFragment<T> extends BaseFragment {
    protected RecyclerView recyclerView;
    protected SmoothRefreshLayout refreshLayout;
    protected LoadingLayout emptyLayout;
    protected EmptyView emptyView;
    protected ListAdapter adapter;
    protected BaseApi api;

    /**
     * Rebuilt by buildCacheKey before each load, then passed to the game list request and the
     * category loader.
     */
    protected String cacheKey;
    /** The page asked for next. */
    protected int pageIndex = 0;
    /** The page the last request asked for. */
    protected int pageNumber = 0;
    /**
     * Number of the first page, 0 unless the menu node gives another. refresh restarts here, and a
     * load of this page replaces the rows instead of adding to them.
     */
    protected int startPage = 0;
    /**
     * Category id from the "logicID" argument, or the menu node's id when that argument is missing
     * or 0.
     */
    protected int logicId;
    /**
     * Any non-null value makes the list a search, even an empty string, because isCategoryList
     * only checks for null.
     */
    protected String keywords;
    protected String contentModelFilter;
    protected MenuNode<?> menuNode;
    protected LayoutStyle layoutStyle = LayoutStyle.Normal;
    /** Whether the rows of this list may hold videos that play in the list. */
    protected boolean videoEnabled;

    /**
     * Set by loadData and cleared by onPageLoaded, onLoadFailed and onDestroyView. While it is
     * set, further loads are dropped, so only one request runs at a time.
     */
    private boolean loading;
    /**
     * True for a load started by refresh and false for one started by loadMore; fetchPage uses it
     * to skip the game list cache.
     */
    private boolean refreshing;
    /**
     * Kept so that onDestroyView can cancel the running request.
     */
    private AbsTask<BaseList> loadTask;
    /**
     * Created on the first category load and cleared with the view, so each new view registers its
     * own result observer.
     */
    private CategoryListLoader categoryLoader;

    /**
     * 空视图：无数据或需要登录时显示的提示，带一个按钮。
     */
    public class EmptyView {
        /**
         * Replaces the retry action that initViews sets, which calls refresh.
         */
        public void setRetryListener(View.OnClickListener listener) {
            emptyLayout.setRetryListener(listener);
        }

        public void setHintText(String text) {
            emptyLayout.setErrorText(text);
        }

        /**
         * Uses the layout's error state, which holds the hint text and the retry button.
         */
        public void show() {
            emptyLayout.showError();
        }

        public void hide() {
            emptyLayout.showContent();
        }
    }

    /**
     * Called once per view in onViewCreated. fetchPage expects a UserApi or a PostApi; a PostApi
     * without keywords that is not the game list goes to the category loader instead.
     */
    protected abstract BaseApi createApi();

    protected abstract ListAdapter createAdapter();

    @Override
    protected int getLayoutResId() {
        return R.layout.base_list_fragment;
    }

    /** The class the rows are read as; null when the API decides. */
    protected Class getItemClass() {
        // Returning NewsItem or a subclass of it makes the list the single-page game list.
        return null;
    }

    protected int getPageSize() {
        // Passed to the searches and to the category loader; the game list request does not use
        // it.
        return 20;
    }

    /** Whether more pages are loaded when the list is pulled up. */
    protected boolean isPagingEnabled() {
        return true;
    }

    /** Whether a page may be answered from the cache. */
    protected boolean enableCache() {
        // Read by the game list request, which ignores it on refresh, and passed to the category
        // loader.
        return false;
    }

    protected void buildCacheKey() {
        // For a class FooList with logicId 12, no keywords, no filter and pageIndex 1, this gives
        // "FooList_12___page_1". refresh and loadMore call it right after setting pageNumber to
        // pageIndex, so the key names the page being requested.
        cacheKey = getClass().getSimpleName() + "_" + logicId + "_" + (keywords == null ? "" : keywords) + "_"
                + (contentModelFilter == null ? "" : contentModelFilter) + "_page_" + pageIndex;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // getInt gives 0 when "logicID" is absent, and that 0 lets the menu node's id fill in
            // below.
            logicId = args.getInt("logicID");
            keywords = args.getString("keywords");
            contentModelFilter = args.getString("contentModelFilter");
            menuNode = (MenuNode<?>) StorageUtils.getSerializable(args, "_object", MenuNode.class);
            if (menuNode != null) {
                layoutStyle = menuNode.getLayoutStyle();
                videoEnabled = menuNode.isShowMediaNode();
                startPage = menuNode.getPageStartIndex();
                if (logicId == 0) {
                    logicId = menuNode.getId();
                }
            }
        }
        // A new fragment starts at the menu node's first page, or at 0 when there is no node.
        pageIndex = startPage;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // BaseFragment inflates getLayoutResId() and injects the views; the inflate below runs
        // only if that produced no view.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view == null) {
            view = inflater.inflate(getLayoutResId(), container, false);
        }
        recyclerView = view.findViewById(R.id.lvList);
        refreshLayout = view.findViewById(R.id.lvRefLayer);
        emptyLayout = view.findViewById(R.id.emptyLoading);
        emptyView = new EmptyView();
        // This runs before onViewCreated, so api and adapter do not exist yet; initViews may only
        // touch the views.
        initViews();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These are created only after super.onViewCreated, so onViewReady cannot use them on the
        // fragment's first view.
        api = createApi();
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        // The observer also fires with the current session once the view starts, and again on
        // every change. onDataLoaded loads only when the list is empty and idle.
        appContext.getUserLiveData().observe(getViewLifecycleOwner(), new Observer<LoginSession>() {
            @Override
            public void onChanged(LoginSession session) {
                onDataLoaded(session);
            }
        });
        if (appContext.getUserLiveData().getValue() == null) {
            // nobody has logged in yet, so the live data has nothing to tell its observer
            onDataLoaded(null);
        }
    }

    protected void initViews() {
        // Waterfall menus get two vertical staggered columns; every other style gets a single
        // linear column.
        if (layoutStyle == LayoutStyle.Waterfall) {
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        }
        recyclerView.setItemAnimator(new ListItemAnimator());
        refreshLayout.setEnableAutoLoadMore(true);
        // Lists with paging off never show the pull-up footer. onPageLoaded reapplies this rule
        // and also turns the footer off after an empty page.
        refreshLayout.setDisableLoadMore(!isPagingEnabled());
        refreshLayout.setOnRefreshListener(new SmoothRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefreshing() {
                onRefresh();
                // loadData sets loading before it returns, so loading is false here only when no
                // request started, for example when loadMore returns because paging is off. The
                // header or footer is then closed at once, since no load callback will close it.
                if (!loading) {
                    refreshLayout.refreshComplete();
                }
            }

            @Override
            public void onLoadingMore() {
                loadMore();
                if (!loading) {
                    refreshLayout.refreshComplete();
                }
            }
        });
        emptyLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
    }

    /**
     * The login state is known, first when the view is made and again on each login or logout:
     * an empty list loads its first page.
     */
    protected void onDataLoaded(LoginSession session) {
        // The adapter check keeps a login change from reloading a list that already has rows, and
        // !loading drops the call while a page is still on its way.
        if (adapter != null && adapter.getItemCount() == 0 && !loading) {
            emptyLayout.showLoading();
            refresh();
        }
    }

    /** A pull on the list: reloads the first page. */
    public void onRefresh() {
        refresh();
    }

    public void refresh() {
        // Resets to the first page before the key is built, so a refresh after paging to, say,
        // page 3 asks for startPage again and replaces the rows.
        pageIndex = startPage;
        refreshing = true;
        pageNumber = pageIndex;
        buildCacheKey();
        loadData(appContext.getUserLiveData().getValue());
    }

    public void loadMore() {
        if (!isPagingEnabled()) {
            return;
        }
        refreshing = false;
        pageNumber = pageIndex;
        buildCacheKey();
        loadData(appContext.getUserLiveData().getValue());
    }

    /** Loads page {@link #pageIndex}. */
    protected void loadData(LoginSession session) {
        if (loading) {
            return;
        }
        loading = true;
        if (isCategoryList()) {
            loadCategoryPage();
            return;
        }
        // The worker reads pageNumber and refreshing from the fields. The result goes to
        // onPageLoaded and an error goes to onLoadFailed, and both clear loading.
        loadTask = x.task().start(new AbsTask<BaseList>() {
            @Override
            protected BaseList doBackground() throws Throwable {
                return fetchPage(pageNumber, refreshing);
            }

            @Override
            protected void onSuccess(BaseList result) {
                onPageLoaded(result);
            }

            @Override
            protected void onError(Throwable ex, boolean isCallbackError) {
                onLoadFailed(ex);
            }
        });
    }

    private boolean isGameList() {
        // isAssignableFrom makes NewsItem and every subclass of it count as the game list.
        return getItemClass() != null && NewsItem.class.isAssignableFrom(getItemClass());
    }

    private boolean isCategoryList() {
        // A PostApi list with null keywords and no NewsItem item class is a category list. The
        // same list with keywords set to "" is a post search.
        return api instanceof PostApi && keywords == null && !isGameList();
    }

    /**
     * Reads one page on a worker thread: a post or user search, or the game list.
     */
    protected BaseList fetchPage(int page, boolean refresh) throws AppException {
        // Expects api to be a UserApi or a PostApi. A user search sends "" when there are no
        // keywords.
        if (api instanceof UserApi) {
            return ((UserApi) api).searchUsers(page, getPageSize(), keywords == null ? "" : keywords);
        }
        PostApi postApi = (PostApi) api;
        // Only startPage asks the server, and the cache is allowed when enableCache() is on and
        // the load is not a refresh. Any later page gets an empty BaseList, which in onPageLoaded
        // leaves pageIndex unchanged and turns paging off.
        if (isGameList()) {
            // the game list is one page
            return page == startPage ? postApi.getGameList(cacheKey, enableCache() && !refresh) : new BaseList();
        }
        // The string argument is turned into a ClickMode through fromValue, with null passed as
        // the fallback.
        ContentModel.ClickMode filter = ContentModel.ClickMode.fromValue(contentModelFilter, null);
        return postApi.searchPosts(page, getPageSize(), keywords, filter);
    }

    private void loadCategoryPage() {
        if (categoryLoader == null) {
            // The ViewModel is scoped to this fragment and gets the arguments as its saved-state
            // defaults, so it outlives a recreated view.
            SavedStateViewModelFactory factory = new SavedStateViewModelFactory(requireActivity().getApplication(), this, getArguments());
            categoryLoader = new ViewModelProvider(this, factory).get(CategoryListLoader.class);
            categoryLoader.setModel((PostApi) api);
            // The observer is bound to the view's lifecycle. A null result stands for a failed
            // load and is turned into an error carrying a network message.
            categoryLoader.getResult().observe(getViewLifecycleOwner(), new Observer<BaseList>() {
                @Override
                public void onChanged(BaseList result) {
                    if (result == null) {
                        onLoadFailed(new RuntimeException("无法连接到服务器，请检查网络连接或者稍后再试"));
                    } else {
                        onPageLoaded(result);
                    }
                }
            });
        }
        // The fifth argument tells the loader whether this is the first page. The cache is offered
        // according to enableCache() alone; unlike the game list, it is not skipped on refresh.
        categoryLoader.loadData(logicId, cacheKey, pageNumber, getPageSize(), pageNumber == startPage, enableCache());
    }

    /** Shows a loaded page: the first page replaces the rows, a later one adds to them. */
    protected void onPageLoaded(BaseList result) {
        loading = false;
        // A null result, or a null item list, counts as an empty page.
        List items = result == null || result.getItems() == null ? new ArrayList<>() : result.getItems();
        // pageNumber, not pageIndex, names the page that just arrived, because pageIndex only
        // advances below.
        if (pageNumber == startPage) {
            adapter.replaceItems(items);
        } else {
            adapter.addItems(items);
        }
        if (!items.isEmpty()) {
            // Example: with startPage 1, page 1 returning 20 rows sets pageIndex to 2. If page 2
            // then comes back empty, pageIndex stays 2 and the footer is turned off, so paging
            // ends at the first empty page, not at the first short one.
            pageIndex = pageNumber + 1;
        }
        refreshLayout.setDisableLoadMore(!isPagingEnabled() || items.isEmpty());
        refreshLayout.refreshComplete(true);
        // Checked on the adapter's total, so an empty later page keeps the rows already shown.
        if (adapter.getItemCount() == 0) {
            emptyLayout.showEmpty();
        } else {
            emptyLayout.showContent();
        }
    }

    protected void onLoadFailed(Throwable ex) {
        loading = false;
        LogUtil.e("列表加载失败: " + ex.getMessage());
        refreshLayout.refreshComplete(false);
        // With no rows shown, the failure message (or a fixed text when the message is blank)
        // fills the empty layout, whose retry calls refresh. With rows shown, only a toast appears
        // and the rows stay.
        if (adapter.getItemCount() == 0) {
            emptyLayout.setErrorText(CommonTextUtils.isBlank(ex.getMessage()) ? "加载失败" : ex.getMessage());
            emptyLayout.showError();
        } else {
            NavigationHelper.showToast(appContext, "获取数据失败: " + ex.getMessage());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the old view's worker request. The loader reference and loading are then reset
        // so the next view makes its own observer and can start a load.
        if (loadTask != null) {
            loadTask.cancel();
        }
        categoryLoader = null;
        loading = false;
    }
}
