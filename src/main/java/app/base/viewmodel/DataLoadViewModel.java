package app.base.viewmodel;

import androidx.lifecycle.SavedStateHandle;

import app.model.DataItem;

import http.BaseApi;

import org.xutils.common.util.LogUtil;

import app.storage.AppException;

/**
 * 具体加载数据
 *
 * @param <A> 加载数据使用的模型类(其实是各种API类)
 * @param <T> 返回的模型类
 */
public abstract class DataLoadViewModel<A extends BaseApi, T extends DataItem> extends BaseViewModel<T> {

    /**
     * The fields are assigned on the load thread before fetchData runs, so fetchData can read them.
     */
    protected A model;
    protected String query, cacheKey;
    protected int pageSize, page, logicId;
    protected boolean refresh;
    private Thread loadThread = null;

    public DataLoadViewModel(SavedStateHandle handle) {
        super(handle);
    }

    @Override
    protected void onCleared() {
        if (loadThread != null) {
            // Interrupting only signals the thread. The loading stops only if fetchData reacts to
            // the interrupt.
            loadThread.interrupt();
            loadThread = null;
        }

        super.onCleared();
    }

    public abstract class ResultCallback {
        public abstract void onResult(T data);
    }

    /**
     * 加载数据的实际方法
     *
     * @param useCache 是否优先从缓存读取
     * @param callback 回调函数
     */
    protected abstract void fetchData(boolean useCache, ResultCallback callback) throws AppException;

    /**
     * 在后台线程中加载数据，结果发布到result
     *
     * @param logic     逻辑ID
     * @param query     查询关键字
     * @param page      查询的页码
     * @param pageSize  每页显示的条数
     * @param refresh   标志是否需要下拉刷新
     * @param useCache  是否优先从缓存读取
     */
    public void loadData(final int logic, final String query, final int page, final int pageSize, final boolean refresh, final boolean useCache) {
        final Thread previous = loadThread;

        // Each call starts a new thread and overwrites the reference, so onCleared only interrupts
        // the most recent one.
        loadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Wait for the previous load so the loads run one after another, in call order.
                    if (previous != null) {
                        previous.join();
                    }
                    DataLoadViewModel.this.logicId = logic;
                    DataLoadViewModel.this.query = query;
                    DataLoadViewModel.this.page = page;
                    DataLoadViewModel.this.pageSize = pageSize;
                    DataLoadViewModel.this.refresh = refresh;
                    // The callback runs on the background thread, not the main thread.
                    fetchData(useCache, new ResultCallback() {
                        @Override
                        public void onResult(T data) {
                            LogUtil.e("获取到的条数：" + data.getSize() + "，logicID:" + logic);
                            result.postValue(data);
                        }
                    });
                } catch (Exception e) {
                    LogUtil.e("获取数据出错" + e.getMessage());
                    e.printStackTrace();
                    // Any failure publishes null, so observers must handle a null result.
                    result.postValue(null);
                }
            }
        });
        loadThread.start();
    }

    /**
     * 指定加载数据使用的model
     */
    public void setModel(A model) {
        this.model = model;
    }
}
