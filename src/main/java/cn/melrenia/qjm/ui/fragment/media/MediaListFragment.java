package cn.melrenia.qjm.ui.fragment.media;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.xutils.common.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import app.model.ContentModel;
import app.model.ListItem;
import cn.melrenia.qjm.adapter.media.MediaListAdapter;
import cn.melrenia.qjm.common.NavigationHelper;
import cn.melrenia.qjm.data.api.media.MediaListApi;
import cn.melrenia.qjm.model.base.ListResult;
import cn.melrenia.qjm.ui.base.BaseFragment;
import cn.melrenia.qjm.ui.repository.media.MediaListRepository;
import http.BaseApi;
import me.dkzwm.widget.srl.SmoothRefreshLayout;

/**
 * A pull-to-refresh media list: the API of {@link #getAdapterClass()} asks for the pages of the
 * category in the arguments ("cid", else "logicID"), the loader of {@link #createLoader()} loads
 * them and the adapter of {@link #createPresenter()} shows the rows. A pull from the top reloads the
 * first page, a pull from the bottom loads the next one.
 *
 * @param <T>       a row
 * @param <R>       a parsed page
 * @param <Api>     the list's API
 * @param <Adapter> the rows' adapter
 */
public abstract class MediaListFragment<T, R extends ListResult<T>, Api extends MediaListApi<R>, Adapter extends MediaListAdapter<T>>
        extends BaseFragment {
    protected int categoryId;
    protected String cacheKey;
    protected Activity hostActivity;
    protected View contentView;
    protected SmoothRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    protected Adapter listAdapter;
    protected Api dataApi;
    protected final List<T> dataList = new ArrayList<>();
    protected int pageIndex;
    private MediaListRepository loader;
    private boolean loading;

    /**
     * The class of the list's API (a {@link MediaListApi} with a no-argument constructor).
     */
    protected abstract Class<? extends BaseApi> getAdapterClass();

    /**
     * Sets {@link #cacheKey}, under which the first page is kept.
     */
    protected abstract void buildCacheKey();

    protected abstract MediaListRepository createLoader();

    protected abstract Adapter createPresenter();

    @Override
    protected int getLayoutResId() {
        // The class's type parameter R hides the resource class, so the resource ids are written
        // with the full package name.
        return cn.melrenia.qjm.R.layout.frame_main_channel_list;
    }

    /**
     * Sets what a tap on a row does: a news row opens as the other news lists open theirs (a topic
     * in its page, else its link in the app's browser); lists of other rows override this.
     */
    protected void setItemClickListener() {
        listAdapter.setOnItemClickListener(new MediaListAdapter.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's tag holds its adapter position as an Integer. A row with no tag is
                // ignored, and a tag of any other type throws here.
                Object row = v.getTag() == null ? null : listAdapter.getItem((Integer) v.getTag());
                // Only ListItem rows that have a link react to a tap.
                if (!(row instanceof ListItem) || ((ListItem<?>) row).getUrl() == null) {
                    return;
                }
                ListItem<?> item = (ListItem<?>) row;
                if (item.getKind() == ContentModel.ClickMode.Special) {
                    NavigationHelper.openSpecialDetail(hostActivity, item);
                } else {
                    NavigationHelper.openWebPage(hostActivity, item.getUrl(), null);
                }
            }
        });
    }

    /**
     * The page becomes visible to the user (resumed, or loaded while resumed) or hidden (paused).
     */
    protected void onVisibilityChanged(boolean isVisibleToUser) {
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = getActivity();
        Bundle args = getArguments();
        if (args != null) {
            // "cid" comes first, then "logicID", and 0 when neither is given.
            categoryId = args.getInt("cid", args.getInt("logicID", 0));
        }
        try {
            // The class needs a public no-argument constructor. A failure becomes an
            // IllegalStateException, so the fragment cannot be created.
            dataApi = (Api) getAdapterClass().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no list API " + getAdapterClass(), e);
        }
        // The loader and the adapter live as long as the fragment, not the view. initGridLayout
        // attaches the adapter to each new list.
        loader = createLoader();
        listAdapter = createPresenter();
    }

    @Override
    protected void onViewReady(@Nullable Bundle savedInstanceState) {
        contentView = rootView;
        refreshLayout = contentView.findViewById(cn.melrenia.qjm.R.id.lvRefLayer);
        recyclerView = contentView.findViewById(cn.melrenia.qjm.R.id.lvList);
        initGridLayout();
        setItemClickListener();
        refreshLayout.setOnRefreshListener(new SmoothRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefreshing() {
                // A pull from the top always asks for page 0, and a pull from the bottom asks for
                // the page after the last one loaded.
                loadPage(0);
            }

            @Override
            public void onLoadingMore() {
                loadPage(pageIndex + 1);
            }
        });
        // Every new view loads the first page again.
        reloadData();
    }

    /**
     * Lays the rows out (one column by default) and attaches the adapter.
     */
    protected void initGridLayout() {
        recyclerView.setLayoutManager(new LinearLayoutManager(hostActivity));
        recyclerView.setAdapter(listAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        onVisibilityChanged(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        onVisibilityChanged(false);
    }

    public boolean isContentEmpty() {
        return dataList.isEmpty();
    }

    /**
     * Whether a load may start now (none is running and the view exists).
     */
    public boolean canStartLoad() {
        return !loading && refreshLayout != null;
    }

    /**
     * Loads the first page again.
     */
    public void reloadData() {
        loadPage(0);
    }

    /**
     * Shows the pull-down header and reloads the first page.
     */
    public void refreshData() {
        if (refreshLayout != null) {
            // autoRefresh shows the header and calls onRefreshing, which loads page 0.
            refreshLayout.autoRefresh();
        }
    }

    protected void loadPage(final int page) {
        // A call made while a load runs is dropped, not queued.
        if (loading) {
            return;
        }
        loading = true;
        buildCacheKey();
        // Only page 0 is given a cache key; later pages are always fetched.
        loader.load(dataApi, categoryId, page, page == 0 ? cacheKey : null, new MediaListRepository.LoadCallback<R>() {
            @Override
            public void onLoaded(R result) {
                loading = false;
                // loading is cleared before the isAdded check, so a detached fragment does not
                // stay stuck.
                if (!isAdded()) {
                    return;
                }
                // pageIndex moves only on success, so a failed page is asked for again. For
                // example, with pageIndex 2, if page 3 fails the next pull asks for 3 again.
                pageIndex = page;
                onDataLoaded(page, result);
            }

            @Override
            public void onFailed(String message) {
                loading = false;
                LogUtil.e("media list load failed: " + message);
                if (!isAdded()) {
                    return;
                }
                refreshLayout.refreshComplete(false);
                NavigationHelper.showToast(hostActivity, message);
            }
        });
    }

    /**
     * A page came: the first one replaces the rows, a later one adds to them.
     */
    protected void onDataLoaded(int index, R adapterData) {
        if (index == 0) {
            dataList.clear();
        }
        // getList must not return null, or addAll throws.
        dataList.addAll(adapterData.getList());
        // The adapter is handed the same list object every time.
        listAdapter.setData(dataList);
        refreshLayout.refreshComplete();
        // A page that arrives while the fragment is resumed reports it as visible again.
        if (isResumed()) {
            onVisibilityChanged(true);
        }
    }
}
