/*
 * Shows one special: a header image and description, an optional category tab bar and a list of
 * its posts. A pull-down refresh asks the view model for the detail. When the detail arrives, an
 * observer fills the header and tabs, and two switchMap branches load either category groups, for
 * specials with more than one category, or a paged post list. Tabs and list stay in sync both
 * ways: selecting a tab smooth-scrolls to its category header, and scrolling onto a header selects
 * its tab. The page counter is shared by refresh, load-more and the post list observer.
 */
package cn.melrenia.qjm.ui.fragment;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.arch.viewmodule.special.SpecialViewModel;
import cn.melrenia.qjm.common.CommonTextUtils;
import cn.melrenia.qjm.common.ImageLoader;
import cn.melrenia.qjm.common.ImageUrlBuilder;
import cn.melrenia.qjm.common.NavigationHelper;
import cn.melrenia.qjm.common.StorageUtils;
import cn.melrenia.qjm.compotent.smoothRefreshLayout.footer.BallPulseFooter;
import cn.melrenia.qjm.compotent.smoothRefreshLayout.header.CustomMateriaHeader;
import cn.melrenia.qjm.ui.base.BaseFragment;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.tencent.bugly.crashreport.CrashReport;

import adapter.ContentAdapter;

import app.model.BaseModel;
import post.PostPage;

import app.menu.model.IdentifiedModel;

import app.special.CategoryListPage;
import app.special.LayoutStyle;
import app.special.SpecialCategory;
import app.special.SpecialPage;

import app.model.ListItem;

import java.util.List;

import me.dkzwm.widget.srl.SmoothRefreshLayout;

import decoration.SpacingDecoration;

/**
 * 专题
 */
public class SpecialFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private SmoothRefreshLayout refreshLayout;
    private ContentAdapter adapter;
    private String title;
    private String url;
    private String thumb;
    /**
     * Id of the special from the arguments; it keys the detail cache and is passed to every item
     * load.
     */
    private int contentId;
    /**
     * Next page to request for the flat post list; reset to 1 on refresh and advanced after each
     * non-empty page.
     */
    private int page = 1;
    private int pageSize = 30;
    private ImageView titleImage;
    private TextView descView;
    private SpecialViewModel viewModel;
    private TabLayout tabLayout;
    private AppBarLayout appBar;
    /**
     * Kept so bindTabListener can remove the previous listener before adding a new one.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener;
    /**
     * Created in onViewReady but attached only in updateTabs, that is only when tabs are shown.
     */
    private RecyclerView.OnScrollListener scrollListener;

    private void bindTabListener() {
        // Removing the old listener first means repeated tab updates leave exactly one listener
        // attached.
        if (this.tabSelectedListener != null) {
            this.tabLayout.removeOnTabSelectedListener(this.tabSelectedListener);
            this.tabSelectedListener = null;
        }
        this.tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Finds the first category header whose text equals the tab text, ignoring case,
                // and scrolls to it; with no match nothing scrolls.
                if (!CommonTextUtils.isCollectionEmpty(adapter.getItems())) {
                    for (int i = 0; i < adapter.getItems().size(); i++) {
                        ListItem item = (BaseModel) adapter.getItems().get(i);
                        if (item instanceof SpecialCategory) {
                            if (item.getText().equalsIgnoreCase((String) tab.getText())) {
                                LinearSmoothScroller scroller = new LinearSmoothScroller(requireContext()) {
                                    @Override
                                    protected int getVerticalSnapPreference() {
                                        // -1 is LinearSmoothScroller.SNAP_TO_START, so the header
                                        // lands at the top of the list.
                                        return -1;
                                    }

                                    @Override
                                    protected int getHorizontalSnapPreference() {
                                        return LinearSmoothScroller.SNAP_TO_START;
                                    }
                                };
                                scroller.setTargetPosition(i);
                                recyclerView.getLayoutManager().startSmoothScroll(scroller);
                                break;
                            }
                        }
                    }
                }

                // The app bar collapses on every selection, match or not, leaving more room for
                // the list.
                appBar.setExpanded(false, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        };
        tabLayout.addOnTabSelectedListener(this.tabSelectedListener);
    }


    private void updateTabs(List<SpecialCategory> categories) {
        tabLayout.removeAllTabs();
        // Zero or one category hides the tab bar, since there is nothing to switch between; three
        // categories give three tabs, with the first one selected.
        if (categories == null || categories.size() <= 1) {
            tabLayout.setVisibility(View.GONE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < categories.size(); i++) {
                SpecialCategory category = categories.get(i);
                TabLayout.Tab tab = tabLayout.newTab();
                tab.setText(category.getText());
                // The tag is the category id, which the scroll listener matches against header rows.
                tab.setTag(category.getId());
                tabLayout.addTab(tab, i == 0);
            }

            // Removing before adding keeps the scroll listener registered once, however often the
            // tabs are rebuilt.
            recyclerView.removeOnScrollListener(this.scrollListener);
            recyclerView.addOnScrollListener(this.scrollListener);
            bindTabListener();
        }
    }

    private void loadTitleImage(String imageUrl) {
        ImageLoader imageManager = new ImageLoader(this.requireContext());
        ImageUrlBuilder urlBuilder = new ImageUrlBuilder();
        // The thumbnail is requested at screen width; the 0 height goes to the URL builder as
        // given.
        String thumb = urlBuilder.thumbnailUrl(imageUrl, StorageUtils.getScreenWidth(), 0);
        imageManager.load(titleImage, thumb);
    }

    private void showDesc(String text) {
        if (!CommonTextUtils.isBlank(text)) {
            descView.setVisibility(View.VISIBLE);
            descView.setText(text);
        } else {
            descView.setVisibility(View.GONE);
        }
    }

    private void loadDetail(boolean ignoreCache) {
        // Every detail load of this special uses the same key; ignoreCache decides whether the
        // cached copy may answer.
        final String cacheKey = "special_id_" + contentId + "_detial";
        viewModel.fetchDetail(cacheKey, contentId, ignoreCache);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Arguments take priority; the saved state is read only when the fragment has no
        // arguments.
        if (bundle == null && savedInstanceState != null) {
            bundle = savedInstanceState;
        }
        if (bundle != null) {
            String id = bundle.getString("contentId");
            // contentId may come as a string or an int under the same key: a blank or missing
            // string falls back to getInt, which gives 0 when no int is stored, and a non-numeric
            // string makes parseInt throw.
            if ((CommonTextUtils.isBlank((id)))) {
                contentId = bundle.getInt("contentId");
            } else {
                contentId = Integer.parseInt(id);
            }

            url = bundle.getString("url");
            title = bundle.getString("title");
            thumb = bundle.getString("thumb");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        LiveData<SpecialPage> data = viewModel.getResult();
        data.removeObservers(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewModel = new ViewModelProvider(this).get(SpecialViewModel.class);
        // Observers are attached before the first refresh; autoRefresh then runs onRefreshing,
        // which resets page to 1 and loads the detail, bypassing the cache.
        startObserving();

        //第一次从请求网络获取专题详情
        refreshLayout.autoRefresh();
    }

    @Override
    protected void onViewReady(@Nullable Bundle savedInstanceState) {
        super.onViewReady(savedInstanceState);
        tabLayout = rootView.findViewById(R.id.tabBarLayout);
        titleImage = rootView.findViewById(R.id.title_image);
        descView = rootView.findViewById(R.id.desc);
        refreshLayout = rootView.findViewById(R.id.lvRefLayer);
        appBar = rootView.findViewById(R.id.appbar);

        CustomMateriaHeader header = new CustomMateriaHeader(getContext(), accentColor);
        refreshLayout.setHeaderView(header);

        BallPulseFooter footer = new BallPulseFooter(requireContext(), accentColor);
        refreshLayout.setFooterView(footer);

        refreshLayout.setEnableInterceptEventWhileLoading(true);
        refreshLayout.setDisableLoadMoreWhenContentNotFull(true);
        refreshLayout.setEnableAutoLoadMore(true);
        // Load-more starts disabled and is switched on only by the post list observer, once a page
        // reports a size above zero.
        refreshLayout.setDisableLoadMore(true);
        recyclerView = rootView.findViewById(R.id.lvList);
        recyclerView.addItemDecoration(new SpacingDecoration(getContext()));
        refreshLayout.setScrollTargetView(recyclerView);
        // This linear manager is temporary; setupLayoutManager replaces it and attaches the
        // adapter once the detail has chosen the layout.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ContentAdapter();
        refreshLayout.setOnRefreshListener(new SmoothRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefreshing() {
                // Refresh restarts paging and forces a fresh detail; the detail's switchMap
                // branches then reload the lists.
                page = 1;
                loadDetail(true);
            }

            @Override
            public void onLoadingMore() {
                // Load-more requests the current value of page; the post list observer appends the
                // result and advances page.
                viewModel.loadItems(contentId, 0, page, pageSize, true);
            }
        });

        adapter.setAnimationEnabled(false);
        this.scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Tab syncing runs only while the tab bar is shown, that is for specials with
                // several categories.
                if (tabLayout.getVisibility() == View.VISIBLE) {
                    RecyclerView.LayoutManager lm = SpecialFragment.this.recyclerView.getLayoutManager();
                    // GridLayoutManager extends LinearLayoutManager, so this check passes for both
                    // the grid and the single-column layout.
                    if (lm instanceof LinearLayoutManager) {
                        int fromItem;
                        // Scrolling down tracks the last visible row and scrolling up the first,
                        // so the tab follows the header that is coming into view.
                        if (dy >= 0) {
                            fromItem = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
                        } else {
                            fromItem = ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
                        }
                        // Reaching row 0 always moves the tab bar to the first tab.
                        if (fromItem == 0) {
                            tabLayout.setScrollPosition(0, 0, true, true);
                        } else {
                            if (fromItem < adapter.getItemCount() && fromItem >= 0) {
                                IdentifiedModel item = (BaseModel) adapter.getItems().get(Math.max(fromItem, 0));
                                // Only category header rows move the tab bar: the header's id is
                                // compared with each tab's tag, and the first match wins.
                                if (adapter.getItemViewType(fromItem) == R.layout.special_listitem_catalogname_item) {
                                    for (int i = 0; i < tabLayout.getTabCount(); i++) {
                                        TabLayout.Tab tab = tabLayout.getTabAt(i);
                                        if (tab != null && tab.getTag() != null) {
                                            if (item.getId() == (int) tab.getTag()) {
                                                tabLayout.setScrollPosition(tab.getPosition(), 0, true, true);
                                                return;
                                            }
                                        }
                                    }
                                }
                            } else {
                                tabLayout.setScrollPosition(adapter.getItemCount() - 1, 0, true, true);
                            }

                        }
                    }
                }
            }
        };

        setupFab();

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.special_main_fragment;
    }

    private void setupFab() {
        FloatingActionButton fab = this.rootView.findViewById(R.id.fab);
        fab.setImageTintList(ColorStateList.valueOf(this.primaryColor));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share sheet receives this special's title, URL and thumbnail as a
                // stand-alone item.
                BaseModel item = new BaseModel();
                item.setTitle(title);
                item.setUrl(url);
                item.setImageUrl(thumb);
                NavigationHelper.shareContent(item);
            }
        });
    }

    private void setupLayoutManager(LayoutStyle layoutStyle) {
        LinearLayoutManager layoutManager;
        // Waterfall gives a two-column grid and every other style a single column; the adapter
        // gets the same manager and is attached here, so the list shows nothing until the detail
        // picks a layout.
        if (layoutStyle == LayoutStyle.Waterfall) {
            layoutManager = new GridLayoutManager(getContext(), 2, LinearLayoutManager.VERTICAL, false);
        } else {
            layoutManager = new LinearLayoutManager(getContext());
        }
        recyclerView.setLayoutManager(layoutManager);
        adapter.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 通过ViewModel获得数据，fragment显示数据等待数据改变.
     */
    private void observeData() {
        LiveData<SpecialPage> data = viewModel.getResult();
        // A null page means the detail load failed: the refresh ends unsuccessfully and a toast
        // asks the user to retry. Any exception while filling the header still ends the refresh
        // and is sent to the crash reporter.
        final Observer<SpecialPage> detailObserver = new Observer<SpecialPage>() {
            @Override
            public void onChanged(@Nullable SpecialPage page) {
                try {
                    if (page != null) {
                        updateTabs(page.getCategories());
                        loadTitleImage(page.getImageUrl());
                        showDesc(page.getDescription());
                        refreshLayout.refreshComplete(true);
                    } else {
                        refreshLayout.refreshComplete(false);
                        NavigationHelper.showToast(appContext, "获取数据失败,请重试.");
                    }
                } catch (Exception e) {
                    refreshLayout.refreshComplete();
                    e.printStackTrace();
                    CrashReport.postCatchedException(e);
                }
            }
        };
        data.observe(getViewLifecycleOwner(), detailObserver);

        //分栏
        Transformations.switchMap(data, new Function<SpecialPage, LiveData<CategoryListPage>>() {

            @Override
            public LiveData<CategoryListPage> apply(SpecialPage detail) {
                // Specials with more than one category load their groups (6 is passed straight to
                // loadPage) into a two-column grid. Returning null leaves the switchMap result
                // without a source, so this branch emits nothing for other specials.
                if (detail != null && detail.getCategories() != null && detail.getCategories().size() > 1) {
                    viewModel.loadPage(detail,6,true);

                    setupLayoutManager(LayoutStyle.Waterfall);
                    return viewModel.getPageResult();
                } else {
                    return null;
                }
            }
        }).observe(getViewLifecycleOwner(), new Observer<CategoryListPage>() {
            @Override
            public void onChanged(CategoryListPage items) {
                // Grouped specials show all their groups at once, so load-more stays off; an empty
                // result keeps the old items and shows a toast.
                refreshLayout.setDisableLoadMore(true);
                if (items != null && !CommonTextUtils.isCollectionEmpty(items.getItems())) {
                    adapter.replaceItems(items.getItems());
                } else {
                    NavigationHelper.showToast(appContext, "没有获取到数据.");
                }
            }
        });

        //专题内容列表
        Transformations.switchMap(data, new Function<SpecialPage, LiveData<PostPage<BaseModel>>>() {
            @Override
            public LiveData<PostPage<BaseModel>> apply(SpecialPage detail) {
                // The opposite of the grouped test, so each detail feeds only one of the two lists;
                // a null detail feeds neither.
                if (detail == null || (detail.getCategories() != null && detail.getCategories().size() > 1)) {
                    return null;
                } else {
                    viewModel.loadItems(detail.getId(),0,1,pageSize,true);
                    setupLayoutManager(detail.getLayoutStyle());
                    return viewModel.getItemResult();
                }
            }
        }).observe(getViewLifecycleOwner(), new Observer<PostPage<BaseModel>>() {
            @Override
            public void onChanged(PostPage<BaseModel> items) {
                // Load-more is enabled only while the page reports a size above zero.
                refreshLayout.setDisableLoadMore(items.getSize() <= 0);
                if (!CommonTextUtils.isCollectionEmpty(items.getItems())) {
                    // page is the next page to fetch: after a refresh, page 1 replaces the list
                    // and page becomes 2; load-more then fetches page 2, appends it and moves to
                    // 3. An empty page leaves both page and the items unchanged.
                    if (page > 1) {
                        adapter.addItems(items.getItems());
                    } else {
                        adapter.replaceItems(items.getItems());
                    }
                    page++;
                }

                refreshLayout.refreshComplete();
            }
        });

    }

    protected void startObserving() {
        // Registers the detail observer and both list branches; onViewCreated calls it once the
        // view model exists.
        this.observeData();
    }
}
