/*
 * Serves as a base for list screens that combine a RecyclerView, a pull-to-refresh layout and a
 * loading/error layout. onCreate runs initParams, initViews and initData in that order. initViews
 * connects the refresh and load-more gestures to requestData with a shared pageNumber and
 * resultHandler. A Handler from createResultHandler turns each Message into either dispatchResult,
 * which feeds a DataCallback, followed by PullLoadCallback.onSuccess, or into
 * PullLoadCallback.onError. onSuccess resets or advances pageNumber, so the page requested next
 * depends on the last successful mode.
 */
package cn.melrenia.qjm.ui.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.adapter.base.BaseListAdapter;
import cn.melrenia.qjm.compotent.smoothRefreshLayout.header.CustomMateriaHeader;
import cn.melrenia.qjm.entity.ResultInfo;
import cn.melrenia.qjm.entity.api.list.BaseListEntity;
import cn.melrenia.qjm.common.CommonTextUtils;
import cn.melrenia.qjm.common.NavigationHelper;

import com.bumptech.glide.Glide;
import com.tencent.bugly.crashreport.CrashReport;

import app.storage.AppException;

import ezy.ui.layout.LoadingLayout;

import jp.wasabeef.recyclerview.animators.FadeInUpAnimator;

import java.util.ArrayList;
import java.util.List;

import me.dkzwm.widget.srl.SmoothRefreshLayout;
import me.dkzwm.widget.srl.extra.IRefreshView;

import org.xutils.common.util.LogUtil;
import org.xutils.x;

/**
 * 列表基类
 */

public abstract class BasePullRefreshActivity<T extends BaseListEntity, A extends BaseListAdapter<T>>
        extends BaseActivity {

    public int currentPage = 0;
    /**
     * 页码基数（要加载第几页）
     */
    private int pageNumber = 0;


    /**
     * onPause clears this adapter's items together with dataList when the activity is finishing.
     */
    public A adapter;
    /**
     * The rows already loaded. onError uses its emptiness to choose between the full error view
     * and a toast.
     */
    public List<T> dataList = new ArrayList<>();
    public List<T> cachedList = new ArrayList<>();
    protected LinearLayoutManager layoutManager;
    // UI
    protected RecyclerView recyclerView;
    // Refresh
    protected SmoothRefreshLayout refreshLayout;
    public LoadingLayout loadingLayout;
    /**
     * reloadData uses it to ask skinManager for cached data, and it appears in the load-failure
     * message.
     */
    protected String cacheKey;
    protected Handler resultHandler;
    /**
     * 数据加载中的对象
     */
    protected Thread loadThread;
    /**
     * 一页加载的数据
     */
    private int pageSize = 20;
    /**
     * Included in the text of the error passed to onError when a message has a negative what.
     */
    protected int errorCode = 0;
    /**
     * Guards the pageNumber update and the requestData call together inside the refresh listeners.
     */
    private final Object lock = new Object();

    /**
     * Called only from PullLoadCallback.onSuccess after a successful load-more.
     */
    private synchronized void incrementPageNumber() {
        pageNumber++;
    }

    protected int getPageSize() {
        return pageSize;
    }

    /**
     * Runs before initViews, so it cannot use the views; initData runs after them.
     */
    protected abstract void initParams();

    protected abstract void initData();

    /**
     * 渲染刷新头
     */
    protected IRefreshView createRefreshHeader() {
        // Used only when the refresh layout from the XML has no header view of its own.
        CustomMateriaHeader relTextView = new CustomMateriaHeader(this);
        return relTextView;
    }

    /**
     * 定义请求的结果回调
     */
    protected Handler createResultHandler(final PullLoadCallback callback,
                                          final DataCallback dataCallback) {

        return new Handler() {
            public void handleMessage(Message msg) {
                // msg.arg1 carries the ListViewState value and msg.what the outcome: zero or more
                // means success, below zero means failure.
                ListViewState mode = ListViewState.fromValue(msg.arg1);
                try {
                    // The content view is shown before either outcome, so the loading spinner from
                    // reloadData is replaced even on failure.
                    loadingLayout.showContent();
                    if (msg.what >= 0) {
                        // msg.obj is cast to T without a check, so the sender must put the list
                        // entity type of this screen there.
                        dispatchResult((T) msg.obj, mode,
                                dataCallback);

                        // For example, ACTION_LOADMORE gives onSuccess(true, false), which
                        // advances pageNumber; ACTION_INIT gives (false, true), which resets it to
                        // 0.
                        callback.onSuccess(
                                mode == ListViewState.ACTION_LOADMORE,
                                mode == ListViewState.ACTION_INIT);
                    } else if (msg.what < 0) {
                        callback.onError(AppException
                                .wrapLoadFailure(new RuntimeException(
                                        "无法连接到服务器，请检查网络连接或者稍后再试\n详细信息：" + ".编号："
                                                + errorCode + "，CacheKey: "
                                                + cacheKey)));
                    }
                } catch (Exception e) {
                    // Any exception from dispatch or the callbacks drops all pending messages on
                    // this handler before the error is reported, so queued results are not
                    // delivered after a failure.
                    removeCallbacksAndMessages(null);
                    e.printStackTrace();
                    LogUtil.e("这个捕获主要是因为下拉刷新还没有完成的时候，用户点击返回按键会崩溃:" + e.getMessage());
                    callback.onError(e);
                }
            }
        };
    }

    /**
     * 分发数据结果
     */
    protected ResultInfo dispatchResult(T dataObject,
                                        ListViewState mode, DataCallback dataCallback) {
        // ACTION_SCROLL_TAB, ACTION_INIT and ACTION_REFRESH all replace data through onRefresh;
        // only ACTION_LOADMORE appends through onLoadMore. A null object or any other mode calls
        // nothing, and the method always returns null.
        switch (mode) {
            case ACTION_SCROLL_TAB:
            case ACTION_INIT:
            case ACTION_REFRESH:
                if (dataObject != null) {
                    dataCallback.onRefresh(dataObject);
                }
                break;
            case ACTION_LOADMORE:
                if (dataObject != null) {
                    dataCallback.onLoadMore(dataObject);
                }
                break;
        }
        return null;
    }

    /* 请求数据 */
    public void reloadData() {
        // With cached data for cacheKey, the content stays visible and autoRefresh triggers the
        // onRefreshing listener. Otherwise the spinner is shown and page 0 is requested with
        // ACTION_INIT.
        loadingLayout.showContent();
        if (skinManager.hasData(cacheKey)) {
            refreshLayout.autoRefresh();
        } else {
            loadingLayout.showLoading();
            requestData(0, resultHandler, ListViewState.ACTION_INIT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are injected before the three hooks run, so initParams can already read injected
        // fields.
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initParams();
        initViews();
        initData();

    }

    /* 请求网络数据的方法 */
    protected synchronized void requestData(int pageIndex, final Handler handler, final ListViewState mode) {
        // Offline: the spinner stops, pending results are dropped and the load thread is
        // interrupted. A null handler or loadThread ends the teardown inside the empty catch
        // without an error.
        if (!appContext.isNetworkConnected()) {
            NavigationHelper.showToastDuration(appContext, getResources().getString(R.string.network_not_connected), 3000);
            try {
                refreshLayout.refreshComplete();
                handler.removeCallbacksAndMessages(null);
                loadThread.interrupt();
                loadThread = null;
            } catch (Exception e) {}
            return;
        }
        // When isRefreshing() is true for a request that is not the refresh itself, the same
        // teardown runs and no request is made.
        if (mode != ListViewState.ACTION_REFRESH && refreshLayout.isRefreshing()) {
            try {
                refreshLayout.refreshComplete();
                handler.removeCallbacksAndMessages(null);
                loadThread.interrupt();
                loadThread = null;
            } catch (Exception e) {}
            return;
        }
        // Reached only when online and no conflicting refresh is running; image loading is resumed
        // here.
        Glide.with(this).resumeRequests();

    }

    /* 停止更改的时候可以清除任务 */

    @Override
    protected void onPause() {
        // Cleanup runs only when the activity is finishing, not on an ordinary pause. Each try
        // block keeps one failing step from skipping the later blocks.
        if (isFinishing()) {
            try {
                resultHandler.removeCallbacksAndMessages(null);
            } catch (Exception e) {
            }
            try {
                loadThread.interrupt();
                loadThread = null;
            } catch (Exception e) {
            }
            try {
                if (refreshLayout != null) {
                    refreshLayout.refreshComplete();
                }
                dataList.clear();
                adapter.items.clear();
            } catch (Exception e) {
            }
        }
        super.onPause();
    }

    public void onDataLoading() {
    }

    public void onDataLoaded() {
    }

    /**
     * 如果控件ID是一样的，尝试初始化
     */
    protected void initViews() {
        // The layout must contain views with the ids emptyLoading, lvList and lvRefLayer, or the
        // calls below fail on null.
        loadingLayout = findViewById(R.id.emptyLoading);
        loadingLayout.setProgressColor(appContext.getColorCompat(getResources(), R.color.colorAccent));
        recyclerView = findViewById(R.id.lvList);

        FadeInUpAnimator bottomAlphaAdapter = new FadeInUpAnimator();
        bottomAlphaAdapter.setAddDuration(300L);
        refreshLayout = findViewById(R.id.lvRefLayer);
        // Touch events are intercepted while loading.
        refreshLayout.setEnableInterceptEventWhileLoading(true);
        if (refreshLayout.getHeaderView() == null) {
            refreshLayout.setHeaderView(createRefreshHeader());
        }

        // The layout manager is built with the application context rather than the activity.
        layoutManager = new LinearLayoutManager(appContext);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // 刷新动作
        refreshLayout.setOnRefreshListener(new SmoothRefreshLayout.OnRefreshListener() {

            @Override
            public void onLoadingMore() {
                synchronized (lock) {
                    // A page number of 0 is raised to 1, so the first load-more after a refresh
                    // asks for page 1. onSuccess then increments it to 2, which becomes the next
                    // request.
                    pageNumber = pageNumber == 0 ? 1 : pageNumber;
                    requestData(pageNumber, resultHandler,
                            ListViewState.ACTION_LOADMORE);
                }

            }


            @Override
            public void onRefreshing() {
                synchronized (lock) {
                    // A refresh always restarts from page 0.
                    pageNumber = 0;
                    requestData(pageNumber, resultHandler,
                            ListViewState.ACTION_REFRESH);
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // A state of 0 is idle: image requests resume when the list stops and pause while it
                // scrolls, and only while the activity is at least STARTED.
                if (newState == 0 && BasePullRefreshActivity.this.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    Glide.with(BasePullRefreshActivity.this).resumeRequests();
                } else if (BasePullRefreshActivity.this.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    Glide.with(BasePullRefreshActivity.this).pauseRequests();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });


    }

    /**
     * 设置默认的每页加载的数量，默认为20
     */
    protected void setPageSize(int pageSize) {
        // Zero or negative sizes are ignored and the previous size (20 by default) is kept.
        if (pageSize > 0) {
            this.pageSize = pageSize;
        }
    }

    /**
     * An inner class, so its callbacks read and change this activity's pageNumber, refreshLayout,
     * loadingLayout and dataList directly.
     */
    public abstract class PullLoadCallback {

        public void onSuccess(boolean isLoadMore, boolean isInit) {
            LogUtil.e("--------------------onSuccess----------------- isLoadMore:"
                    + isLoadMore);
            // Any non-load-more success (init, refresh, scroll-tab) resets paging to 0.
            if (!isLoadMore) {
                pageNumber = 0;
            } else {
                incrementPageNumber();
            }
            if (refreshLayout != null) {
                // Ends the refresh animation as successful, using 2000 as its duration argument.
                refreshLayout.refreshComplete(true, 2000);
            }

        }

        public void onError(Throwable e) {
            LogUtil.e("--------------------onError-----------------");
            // The error UI is updated only while isRefreshing() is true. An empty list with an AppException
            // gets the full retry view and a crash report. Otherwise a toast appears, and only if
            // data is already shown.
            if (refreshLayout != null && refreshLayout.isRefreshing()) {

                refreshLayout.refreshComplete(false, 1000);
                if (loadingLayout != null
                        && CommonTextUtils.isCollectionEmpty(dataList) && e instanceof AppException) {
                    loadingLayout
                            .setRetryListener(new View.OnClickListener() {
                                @Override
                                public void onClick(
                                        View view) {
                                    // The retry button triggers a pull refresh and swaps the error
                                    // view back to content.
                                    refreshLayout.autoRefresh();
                                    loadingLayout.showContent();
                                }
                            });
                    loadingLayout.setErrorText("Opps...有错误发生了,我们会在第一时间检查该问题.");
                    loadingLayout
                            .showError();
                    CrashReport.postCatchedException(e);
                } else {
                    // When the list is empty and the error is not an AppException, no message is
                    // shown; only the refresh state is finished.
                    if (dataList.size() > 0) {
                        NavigationHelper.showToastDuration(appContext,
                                "获取远程数据失败: " + e.getMessage(),
                                4000);
                        e.printStackTrace();
                    }
                }
            }
            // Runs whether or not the block above ran, so the spinner is always stopped after an
            // error.
            if (refreshLayout != null) {
                refreshLayout.refreshComplete(false, 2000);
            }

        }
    }

    /**
     * Implementations receive the raw msg.obj: onRefresh for init, refresh and scroll-tab results,
     * and onLoadMore for appended pages.
     */
    public abstract class DataCallback {
        protected DataCallback() {
        }

        protected abstract void onRefresh(Object responseObject);

        protected abstract void onLoadMore(Object responseObject);
    }
}
