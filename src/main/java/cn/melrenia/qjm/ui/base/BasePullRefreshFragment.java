/*
 * Base fragment for a paged list screen: a RecyclerView sits inside a pull-to-refresh layout and a
 * loading/empty/error state view, and pages come from a ListLoadViewModel. A pull-down or auto
 * load-more ends in requestData, which records the action and page and calls viewModel.loadData.
 * The observer that loadData registers passes each non-null page to a ResultHandler through
 * dispatchResult, then to RequestCallback.onSuccess, which sets currentPage and closes the refresh
 * animation; null results and thrown exceptions go to onError instead. onCreate reads arguments
 * and builds the ViewModel factory, onViewCreated creates the ViewModel and calls setupAdapter and
 * observeViewModel, and onViewReady runs initViews then initData.
 */
package cn.melrenia.qjm.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.SavedStateViewModelFactory;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import adapter.BaseAdapter;
import animator.ListItemAnimator;
import api.BaseApi;
import decoration.ListItemDecoration;
import app.storage.AppException;
import app.menu.model.LayoutStyle;
import app.menu.model.MenuNode;
import model.BaseList;
import model.ListItem;
import app.base.viewmodel.ListLoadViewModel;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.common.CommonTextUtils;
import cn.melrenia.qjm.common.NavigationHelper;
import cn.melrenia.qjm.common.StorageUtils;
import cn.melrenia.qjm.compotent.smoothRefreshLayout.footer.BallPulseFooter;
import cn.melrenia.qjm.compotent.smoothRefreshLayout.header.CustomMateriaHeader;

import com.bumptech.glide.Glide;
import com.tencent.bugly.crashreport.CrashReport;

import ezy.ui.layout.LoadingLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import me.dkzwm.widget.srl.SmoothRefreshLayout;
import me.dkzwm.widget.srl.extra.IRefreshView;

import org.xutils.common.util.LogUtil;

/**
 * 下拉刷新/上拉加载 基类
 */
public abstract class BasePullRefreshFragment<T extends ListItem> extends BaseFragment {
    //用于回调用于结果处理的自定义接口
    public abstract class ResultHandler {
        protected ResultHandler() {
        }

        /**
         * Called by dispatchResult for a non-null page when the action is ACTION_INIT,
         * ACTION_REFRESH or ACTION_SCROLL_TAB.
         */
        protected abstract void handleRefresh(BaseList<T> result);

        /**
         * Called by dispatchResult for a non-null page when the action is ACTION_LOADMORE.
         */
        protected abstract void handleLoadMore(BaseList<T> result);
    }

    /**
     * Runs in onViewCreated after the ViewModel exists; the adapter it sets up is the one
     * isDataEmpty and onDestroy read.
     */
    protected abstract void setupAdapter();

    //用于回调用于数据请求的自定义接口
    public abstract class RequestCallback {
        /**
         * The UI reaction runs only while a refresh is in progress or the action is still
         * ACTION_INIT. An empty list plus an AppException gives the full error view with a retry
         * button; existing data gives a toast instead. An empty list with any other exception type
         * only ends the refresh.
         */
        public void onError(Throwable ex) {
            LogUtil.e("--------------------onError-----------------");
            if (refreshLayout != null && (refreshLayout.isRefreshing() || action == ListViewState.ACTION_INIT)) {
                // Ends the refresh as failed, passing 1000 ms as the hold time before the header
                // closes.
                refreshLayout.refreshComplete(false, 1000);
                if (loadingLayout != null && CommonTextUtils.isCollectionEmpty(dataList) && ex instanceof AppException) {
                    loadingLayout.setRetryListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // autoRefresh goes through onRefreshing in initViews, so the retry
                            // resets currentPage and requests ACTION_REFRESH.
                            refreshLayout.autoRefresh(); // 重试
                            loadingLayout.showContent();
                        }
                    });
                    loadingLayout.setErrorText("Opps...有错误发生了,我们会在第一时间检查该问题.");
                    loadingLayout.showError();
                    CrashReport.postCatchedException(ex);
                } else if (dataList.size() > 0)//获取数据出错，但dataList里面已有数据，那么就提醒一下错误
                {
                    NavigationHelper.showToastDuration(appContext, "获取远程数据失败: " + ex.getMessage(), 4000);
                    ex.printStackTrace();
                    CrashReport.postCatchedException(ex);
                }
            }
            // Runs unconditionally, so a failed load-more, which never enters the branch above,
            // still stops its footer.
            if (refreshLayout != null) {
                //关闭任何刷新动作和事件
                refreshLayout.refreshComplete(false);
            }
        }

        /**
         * Pages advance here: a refresh or init first resets currentPage to startPage and then
         * increments it, so with startPage 0 a refresh leaves currentPage at 1. A following
         * load-more requests page 1 and leaves 2. isPullToLoadMore is true only for
         * ACTION_LOADMORE.
         */
        public void onSuccess(boolean isPullToLoadMore, boolean isFirstLoad) {
            LogUtil.e("--------------------onSuccess----------------- isLoadMore:" + isPullToLoadMore);
            if (!isPullToLoadMore) {
                // Resetting before the increment means a refresh lands on startPage + 1 however
                // many pages were loaded before.
                currentPage = startPage;
                //如果主内容界面是空的，那么恢复loading状态，否则消除loading状态
                if (CommonTextUtils.isCollectionEmpty(dataList)) {
                    // An empty dataList shows the empty view; otherwise the state view is removed so
                    // the list can be seen.
                    loadingLayout.showEmpty();
                } else {
                    loadingLayout.showContent();
                }
            }
            //就绪状态
            if (refreshLayout != null) {
                //关闭刷新动作
                refreshLayout.refreshComplete(true);
            }
            // Runs for every success, so currentPage always names the next page that load-more
            // will ask for.
            incrementCurrentPage();
        }
    }

    protected LoadingLayout loadingLayout;

    protected RecyclerView recyclerView;

    protected RecyclerView.OnScrollListener scrollListener;

    protected SmoothRefreshLayout refreshLayout;

    protected RecyclerView.LayoutManager layoutManager;

    //列表显示的视图适配器
    protected BaseAdapter<T> adapter;

    protected int pageIndex = 0;

    /**
     * Monitor held by incrementCurrentPage while it changes currentPage.
     */
    private final Object lock = new Object();

    /**
     * 起始页page(默认为0)
     */
    protected int startPage = 0;
    //当前的页，用于区分下拉加载和上拉刷新
    protected int currentPage = 0;

    //数据列表
    protected final List<T> dataList = new ArrayList<>();
    //用于暂存的UI数据
    protected final List<T> pendingList = new ArrayList<>();

    /**
     * Set by requestData when currentPage equals startPage and passed to the ViewModel with the
     * request.
     */
    protected boolean isFirstPage;

    //每一次加载的数目
    private int pageSize = 20;
    //项目编号
    protected int logicId = 0;
    //是否由下拉刷新或上拉加载触发
    protected boolean isRequesting;
    //用于决定采取何种加载动作的状态变量
    private ListViewState action = ListViewState.ACTION_INIT; //用于区分是刷新还是加载更多，开始的时候是初始化。
    //当前布局模式，用于决定是瀑布流还是普通线型布局
    protected LayoutStyle layoutMode = LayoutStyle.Normal; //默认不是瀑布流模式
    //是否启动了缓存模式
    protected boolean isCacheEnabled;
    //缓存键
    protected String cacheKey;

    /**
     * Created in onViewCreated; loadData, requestData, observeViewModel and onDestroyView all read
     * it, so none of them may run before that.
     */
    protected ListLoadViewModel viewModel;

    /**
     * Built in onCreate from the arguments bundle, which may be null; onViewCreated needs it to
     * create the ViewModel.
     */
    protected SavedStateViewModelFactory lifecycleHelper;

    /**
     * Routes a page by the action of the most recent requestData call; a null page or any other
     * action is dropped without calling the handler.
     */
    private void dispatchResult(BaseList<T> tBaseList, ResultHandler handler) {
        switch (action) {
            case ACTION_INIT:
            case ACTION_REFRESH:
            case ACTION_SCROLL_TAB:
                if (tBaseList != null) {
                    handler.handleRefresh(tBaseList);
                }
                break;
            case ACTION_LOADMORE:
                if (tBaseList != null) {
                    handler.handleLoadMore(tBaseList);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Any pageSize of 100 or more falls back to 20, e.g. 150 gives 20 while 99 stays 99.
     */
    protected int getPageSize() {
        int result = pageSize;
        if (pageSize >= 100) {
            result = 20;
        }
        return result;
    }

    private void incrementCurrentPage() {
        synchronized (lock) {
            currentPage++;
        }
    }

    /**
     * Used by initViews only when the layout supplies no header; subclasses may override it to
     * supply a different header.
     */
    protected IRefreshView createHeaderView() {
        return new CustomMateriaHeader(getContext(), themeEnabled);
    }

    /**
     * Setting both fields makes the next request ask for startPage with isFirstPage true; onCreate
     * calls this with the menu node's start index.
     */
    protected void setStartPage(int startPage) {
        this.startPage = startPage;
        this.currentPage = startPage;
    }

    /**
     * Each call adds another observer bound to the view lifecycle, so it needs a created view and
     * an existing viewModel; onDestroyView removes these observers.
     */
    protected void loadData(final RequestCallback requestCallback, final ResultHandler resultHandler) {
        Observer<BaseList<T>> observerList = new Observer<BaseList<T>>() {
            @Override
            public void onChanged(@Nullable BaseList<T> tBaseList) {
                try {
                    if (tBaseList != null) {
                        dispatchResult(tBaseList, resultHandler);
                        // action is read when the page arrives, so it reflects the latest
                        // requestData call, not necessarily the one that produced this page.
                        requestCallback.onSuccess(action == ListViewState.ACTION_LOADMORE, action == ListViewState.ACTION_INIT);
                    } else {
                        //如果打开到这里，则说明服务器移动版解析或者服务器数据有问题了
                        RuntimeException e = new RuntimeException("无法连接到服务器，请检查网络连接或者稍后再试" + "\n详细信息：.编号：" + logicId + "，CacheKey: " + cacheKey);
                        // A null page is treated as a parse or server failure; the message carries
                        // logicId and cacheKey to identify the screen.
                        requestCallback.onError(AppException.wrapJsonFailure(e));
                    }
                } catch (Exception edd) {
                    // Exceptions thrown by the handler or by onSuccess are reported to the crash
                    // service and turned into a generic error for onError.
                    edd.printStackTrace();
                    LogUtil.e("刷新数据时发生未知错误:" + edd.getMessage());
                    CrashReport.postCatchedException(edd);
                    RuntimeException e = new RuntimeException("未知错误，请重试或者重新安装App" + "，编号: " + logicId);
                    requestCallback.onError(AppException.wrapJsonFailure(e));
                }
            }
        };

        viewModel.getResult().observe(getViewLifecycleOwner(), observerList);
    }

    protected abstract Class<? extends ListLoadViewModel> getViewModelClass();

    protected abstract BaseApi createParams();


    @Override
    public boolean isDataEmpty() {
        // True when no adapter exists yet or its data collection is empty.
        return adapter == null || CommonTextUtils.isCollectionEmpty(adapter.getData());
    }

    @Override
    protected void onViewReady(@Nullable Bundle savedInstanceState) {
        initViews();
        initData();
    }

    @Override
    public void onResumeRefresh() {
        // With a cache entry for cacheKey the list is refreshed, animated if the refresh layout
        // exists and direct otherwise. Without one, the loading view is shown and an ACTION_INIT
        // request starts from startPage.
        if (skinManager.hasCache(cacheKey)) {
            if (null != refreshLayout) {
                refreshLayout.autoRefresh();
            } else {
                requestData(ListViewState.ACTION_REFRESH);
            }
        } else {
            loadingLayout.showLoading();
            currentPage = startPage;
            requestData(ListViewState.ACTION_INIT);
        }
    }

    @Override
    public void onResumeWithoutRefresh() {
        super.onResumeWithoutRefresh();
        // Acts only when there is network and a cache entry; if a refresh or load-more is already
        // running, it shows a toast rather than starting another.
        if (appContext.isNetworkConnected() && skinManager.hasCache(cacheKey)) {
            LogUtil.e("执行自动刷新" + cacheKey);
            if (!refreshLayout.isRefreshing() && !refreshLayout.isLoadingMore()) {
                //先平滑滚动到第一条，再触发刷新
                try {
                    RecyclerView.SmoothScroller firstPositionSmoothScroller = new LinearSmoothScroller(requireContext()) {
                        // 返回 -1 表示目标view对齐到起始位置
                        @Override
                        protected int getVerticalSnapPreference() {
                            return -1;
                        }

                        @Override
                        protected int getHorizontalSnapPreference() {
                            return -1;
                        }
                    };
                    firstPositionSmoothScroller.setTargetPosition(0);
                    // A scrolling failure is logged and caught, so autoRefresh below still runs.
                    layoutManager.startSmoothScroll(firstPositionSmoothScroller);
                } catch (Exception e) {
                    LogUtil.e("滚动到第一条时出错了:" + e.getMessage());
                    e.printStackTrace();
                }
                refreshLayout.autoRefresh();
            } else {
                NavigationHelper.showToastDuration(appContext, "正在加载中，请稍候...", 4000);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //读取startActivity和Fragment传递进来的参数
        Bundle args = getArguments();
        // Arguments win; saved state is used only when no arguments were given.
        if (args == null && savedInstanceState != null) {
            //恢复最近的一次的状态
            args = savedInstanceState;
        }
        //检查参数
        if (args != null) {
            //检查当前的项目编号
            logicId = args.getInt("logicID");
            //检查当前的项目样式
            MenuNode menuNode = (MenuNode) StorageUtils.getSerializable(args, "_object", MenuNode.class);
            if (menuNode != null) {
                //检查当前的项目样式
                layoutMode = menuNode.getLayoutStyle();//记录下参数里面关于LayoutMode的属性
                // Bundle.getInt returns 0 for a missing "logicID"; the menu node, if present, sets
                // the layout style, the cache flag and the start page.
                isCacheEnabled = menuNode.isShowMediaNode();//设置该界面是否进入硬盘缓存模式
                setStartPage(menuNode.getPageStartIndex());
            }
        }
        //建立ViewModel的工厂
        lifecycleHelper = new SavedStateViewModelFactory(appContext, this, args);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception ends the cleanup silently, so the steps after the failing one do not run.
        try {
            pendingList.clear();
            dataList.clear();
            //清除所有正在显示的图片
            Set<String> urlSet = adapter.displayedImageUrls;
            Glide.d(requireActivity()).c();
            urlSet.clear();
            //清除监听器
            recyclerView.j1(scrollListener);
        } catch (Exception e) {
            //有时，当界面销毁时，这些东西已经被回收了
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches every observer that loadData registered for this view's lifecycle owner.
        viewModel.getResult().removeObservers(getViewLifecycleOwner());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The ViewModel is obtained before setupAdapter and observeViewModel because both may use
        // it.
        viewModel = new ViewModelProvider(this, lifecycleHelper).get(getViewModelClass()); // 获取ViewModel实例
        setupAdapter();
        observeViewModel();
    }


    /**
     * Needs a root view with lvList, emptyLoading and lvRefLayer.
     */
    protected void initViews() {
        recyclerView = rootView.findViewById(R.id.lvList);
        loadingLayout = rootView.findViewById(R.id.emptyLoading);
        loadingLayout.setProgressColor(appContext.getColorCompat(getResources(), R.color.colorAccent));
        loadingLayout.setmButtonColor(appContext.getColorCompat(getResources(), R.color.colorAccent));

        RecyclerView.ItemAnimator mi = new ListItemAnimator();
        mi.v(300);
        recyclerView.setItemAnimator(mi);

        refreshLayout = rootView.findViewById(R.id.lvRefLayer);
        //如果为true，正在刷新时，将会禁用所有触摸事件，默认值为false
        refreshLayout.setEnableInterceptEventWhileLoading(true);
        //如果为true，非垂直方向移动时，忽略拦截触摸事件，默认值为false
        refreshLayout.setDisableWhenAnotherDirectionMove(true);
        // A header declared in the layout is kept; createHeaderView supplies one only when none is
        // set.
        if (refreshLayout.getHeaderView() == null) {
            refreshLayout.setHeaderView(createHeaderView());
        }
        BallPulseFooter ballPulseFooter = new BallPulseFooter(requireActivity(), themeEnabled);
        refreshLayout.setFooterView(ballPulseFooter);
        //开启自动加载更多
        refreshLayout.setEnableAutoLoadMore(true);
        //如果设置为true，当内容视图内容不足一个屏幕时，将会禁止执行自动加载更多事件
        refreshLayout.setDisableLoadMoreWhenContentNotFull(true);
        //设置RecyclerView的布局显示
        if (layoutMode == LayoutStyle.Waterfall) {
            // Waterfall style gives a two-column vertical staggered grid; every other style gives
            // a single vertical list.
            layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        } else {
            layoutManager = new LinearLayoutManager(requireContext());
        }

        ListItemDecoration decoration = new ListItemDecoration(getContext());
        recyclerView.i(decoration);
        recyclerView.setLayoutManager(layoutManager);

        refreshLayout.setOnRefreshListener(new SmoothRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefreshing() {
                // Resetting before the request makes requestData send startPage with isFirstPage
                // true; load-more below keeps the page that onSuccess already advanced.
                currentPage = startPage;
                recyclerView.setTag(ListViewState.ACTION_REFRESH);
                requestData(ListViewState.ACTION_REFRESH);
            }

            @Override
            public void onLoadingMore() {
                recyclerView.setTag(ListViewState.ACTION_LOADMORE);
                requestData(ListViewState.ACTION_LOADMORE);
            }
        });

        //添加滚动事件
        scrollListener = new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && getLifecycle().b().a(Lifecycle.State.STARTED)) {
                    Glide.with(BasePullRefreshFragment.this).x();
                } else {
                    if (getLifecycle().b().a(Lifecycle.State.STARTED))
                        Glide.with(BasePullRefreshFragment.this).w();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        };

        recyclerView.m(scrollListener);
    }

    /**
     * Runs after initViews in onViewReady, so the views, layout manager and refresh listener
     * already exist.
     */
    protected abstract void initData();

    protected void observeViewModel() {
        // Hands the subclass's request parameters to the ViewModel once it is created.
        viewModel.setModel(createParams());
    }

    /**
     * Example: with startPage 1 and one page already loaded, currentPage is 2, so a load-more
     * sends page 2 with isFirstPage false and isRequesting true. ACTION_INIT and ACTION_SCROLL_TAB
     * send isRequesting false.
     */
    protected synchronized void requestData(ListViewState whatAction) {
        // With no network a toast is shown and refreshLayout.refreshComplete() is called, but the request below
        // still goes to the ViewModel, which may serve cache.
        if (!appContext.isNetworkConnected()) { //无网状态
            NavigationHelper.showToastDuration(appContext, getResources().getString(R.string.network_not_connected), 3000);
            refreshLayout.refreshComplete();
        }
        // Stored before the call so dispatchResult and onSuccess route the answer by this action.
        action = whatAction;
        isFirstPage = (currentPage == startPage);
        isRequesting = whatAction == ListViewState.ACTION_REFRESH || whatAction == ListViewState.ACTION_LOADMORE;
        viewModel.loadData(logicId, cacheKey, currentPage, getPageSize(), isFirstPage, isRequesting);
    }
}
