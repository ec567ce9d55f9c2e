/*
 * Fragment base that shows sub-tab pages in a ViewPager2 with a top tab strip linked by
 * TabLayoutMediator. onCreate picks its argument bundle (the arguments, or the saved state when
 * restoring) and builds a SavedStateViewModelFactory from it. onViewCreated then gets the
 * SubTabViewModel, observes its result and tab LiveData, and asks it to load tabs; when a content
 * provider was set, it also builds the tab list from the provider. Each result runs a fixed chain:
 * tab mode, a fresh TabList, pager adapter, mediator, then selection in applyTabData. The subclass
 * decides through shouldSelectDefaultTab whether that selection happens, and reset clears the
 * shared indexes and detaches the pager.
 */
package cn.melrenia.qjm.ui.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.SavedStateViewModelFactory;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import adapter.TabPagerAdapter;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.common.ImageUtils;
import cn.melrenia.qjm.common.NavigationHelper;
import cn.melrenia.qjm.compotent.MyTopTabLayout;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.tencent.bugly.crashreport.CrashReport;

import org.xutils.common.util.LogUtil;

import tab.TabItem;
import tab.TabList;

import app.config.FragmentConfig;
import app.config.FragmentType;
import app.menu.model.TextStyle;

import app.tabs.SubTabViewModel;

public abstract class BaseViewPagerFragment extends BaseFragment {
    /**
     * Supplies the pages of a pager whose host builds them (a bottom item of BaseTabableActivity);
     * the number of pages is the argument "itemCount".
     */
    public interface TabContentProvider {
        @NonNull String getTitle(int tabIndex);

        int getTabId(int tabIndex);

        @NonNull Bundle getArgs(int tabIndex);

        @NonNull String getFragmentClassName(int tabIndex);
    }

    /**
     * When set before the view exists, onViewCreated calls refreshTabs with it, because
     * refreshTabs returns early while viewModel is still null.
     */
    private TabContentProvider contentProvider;
    public ViewPager2 viewPager;
    protected TabPagerAdapter pagerAdapter;
    protected MyTopTabLayout tabLayout;

    protected SavedStateViewModelFactory viewModelFactory;
    protected SubTabViewModel viewModel;
    protected ViewPager2.OnPageChangeCallback pageChangeCallback;
    protected TabList tabInfo;
    protected FragmentManager fragmentManager;
    /**
     * Read from "parentTabIndex" in onCreate and written back in onSaveInstanceState.
     */
    protected int parentTabIndex = 0;
    /**
     * Follows the visible page through the page-change callback and is saved as "tabIndex".
     */
    protected int currentTabIndex = 0;
    protected int defaultTabIndex = 0;
    private Bundle argsBundle;
    /**
     * True only on a fresh creation; applyTabData then jumps to defaultTabIndex instead of the
     * restored currentTabIndex, and clears the flag after its first non-empty run.
     */
    private boolean useDefaultTab;
    private boolean showTabBar = true;
    private TabLayoutMediator tabLayoutMediator;

    private void observeTabChanges() {
        // 监听Tab更新
        viewModel.getTabs().observe(getViewLifecycleOwner(), new Observer<TabList>() {
            @Override
            public void onChanged(TabList list) {
                // Keeps the current page as the default while it still fits the new list: on page
                // 3 with a list that shrinks to 2 items, defaultTabIndex falls back to 0.
                int oldTabIndex = viewPager.getCurrentItem();
                if (oldTabIndex < list.size()) {
                    defaultTabIndex = oldTabIndex;
                } else {
                    defaultTabIndex = 0;
                }
                pagerAdapter.setData(list);
            }
        });
    }

    protected void observeTabData() {
        // 子Tab视图数据观察
        Observer<TabList> resultObserver = new Observer<TabList>() {
            @Override
            public void onChanged(@Nullable TabList list) {
                try {
                    if (list != null) {
                        int count = list.size();
                        // The list's selected index becomes the default before the chain runs, so
                        // applyTabData selects it at the end.
                        defaultTabIndex = list.getSelectedIndex();
                        // The order matters: setupPager reads tabInfo, so initTabData must run
                        // first, and TabLayoutMediator.attach needs the adapter that setupPager
                        // installs.
                        setupTabMode(count);
                        initTabData();
                        setupPager(count);
                        setupTabs(list);
                        applyTabData(list);
                    } else {
                        reset();
                        LogUtil.e("无法ViewPager数据.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e("处理ViewPager数据时发生未知错误:" + e.getMessage());
                    CrashReport.postCatchedException(e);
                }
            }
        };
        viewModel.getResult().observe(getViewLifecycleOwner(), resultObserver);
    }

    /**
     * 视图就绪
     */
    @Override
    protected void onViewReady(@Nullable Bundle savedInstanceState) {
        bindViews();
    }

    /**
     * 将参数重新设置到所有Tab中，并同步到ViewModel。
     */
    public void updateArguments(Bundle bundle) {
        // Every tab gets the same bundle before the ViewModel receives it.
        for (int i = 0; i < tabInfo.size(); i++) {
            tabInfo.setArgs(i, bundle);
        }
        viewModel.addTabArgs(bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        argsBundle = getArguments();
        // Falls back to the saved state when the arguments are missing or empty, or when the
        // inherited restored flag is set; in that case the bundle holds the keys written by
        // onSaveInstanceState.
        if (argsBundle == null || argsBundle.size() == 0 || restored) {
            argsBundle = savedInstanceState;
        }
        if (argsBundle == null) {
            LogUtil.e("没有获取到参数");
            NavigationHelper.showToast(appContext, "错误：没有获取到足够参数");
        } else {
            // 获取参数数据
            parentTabIndex = argsBundle.getInt("parentTabIndex", 0);
            if (restored) {
                currentTabIndex = savedInstanceState.getInt("tabIndex");
                parentTabIndex = savedInstanceState.getInt("parentTabIndex");
                defaultTabIndex = argsBundle.getInt("defSelectTabIndex", 0);
            }
            // A restored fragment keeps its saved page, so the default tab is used only on a fresh
            // start.
            useDefaultTab = !restored;

            // 初始化视图数据和控制器对象
            if (getParentFragment() != null) {
                fragmentManager = getChildFragmentManager();
            } else {
                fragmentManager = getParentFragmentManager();
            }
            // The chosen bundle becomes the default arguments of the ViewModel's SavedStateHandle.
            viewModelFactory = new SavedStateViewModelFactory(appContext, this, argsBundle);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.reset();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.viewPager != null) {
            // Removes the adapter before the view goes, so the pager no longer holds the page
            // adapter.
            this.viewPager.setAdapter(null);
        }
        // These observers are bound to the view lifecycle that is ending, and are removed
        // explicitly here.
        viewModel.getResult().removeObservers(getViewLifecycleOwner());
        viewModel.getTabs().removeObservers(getViewLifecycleOwner());
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // 保存当前位置
        outState.putInt("tabIndex", currentTabIndex);
        outState.putInt("parentTabIndex", parentTabIndex);
        outState.putInt("defSelectTabIndex", defaultTabIndex);
        super.onSaveInstanceState(outState);
    }

    /**
     * 初始化ViewModel，观察数据并开始加载。
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 初始化ViewModel
        viewModel = new ViewModelProvider(this, viewModelFactory).get(SubTabViewModel.class);
        observeTabData(); // 观察ViewModel数据
        observeTabChanges(); // 观察Tab数据更新
        requestData(); // 执行数据加载
        if (contentProvider != null) {
            refreshTabs();
        }
    }

    public TabContentProvider getContentProvider() {
        return contentProvider;
    }

    public void setContentProvider(TabContentProvider contentProvider) {
        this.contentProvider = contentProvider;
    }

    /**
     * Builds the pages from the content provider; before the view exists this waits for
     * onViewCreated.
     */
    public void refreshTabs() {
        if (contentProvider == null || viewModel == null || getArguments() == null) {
            return;
        }
        // "itemCount" sets the page count: 3 builds items for indices 0, 1 and 2; 0 gives an empty
        // list that the result observer still handles.
        int count = getArguments().getInt("itemCount", 0);
        TabList list = new TabList();
        for (int i = 0; i < count; i++) {
            TabItem item = new TabItem();
            item.setId(contentProvider.getTabId(i));
            TextStyle title = new TextStyle();
            title.setText(contentProvider.getTitle(i));
            item.setTitle(title);
            FragmentConfig config = new FragmentConfig(FragmentType.FRAGMENT);
            config.setClassName(contentProvider.getFragmentClassName(i));
            item.setFragmentConfig(config);
            item.setArgs(contentProvider.getArgs(i));
            list.getItems().add(item);
        }
        // The default page comes from "defSelectTabIndex" and defaults to 0.
        list.setDefaultIndex(getArguments().getInt("defSelectTabIndex", 0));
        // setValue delivers the list to the result observer in observeTabData, which builds the
        // pager; LiveData requires the main thread for this call.
        viewModel.getResult().setValue(list);
    }

    protected void setupTabs(TabList item) {
        // 关联TabLayout和ViewPager2
        this.viewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        // 移除之前注册的页面切换回调
        if (this.pageChangeCallback != null) {
            this.viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        }
        pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                currentTabIndex = position;
            }
        };
        // 注册新的页面切换回调
        this.viewPager.registerOnPageChangeCallback(pageChangeCallback);
        //创建TabLayoutMediator管理TabLayout和ViewPager2之间的交互
        tabLayoutMediator = new TabLayoutMediator(this.tabLayout, this.viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                tab.setText(item.getTitle(position));
            }
        });
        tabLayoutMediator.attach();
    }

    protected void requestData() {
        // 加载子Tab数据，调用ViewModel加载子Tab
        viewModel.setTabs();
    }

    protected void setupTabMode(int count) {
        // Every result starts in fixed mode; adjustTabMode may switch to scrollable once titles
        // are laid out.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // With 0 or 1 page and showTabBar set, the strip is hidden.
        if (count <= 1 && this.showTabBar) {
            // 隐藏Tab标签
            this.tabLayout.setVisibility(View.GONE);
        }
    }

    protected void setupPager(int limit) {
        // 配置ViewPager
        if (appContext.keepAllPages()) {
            // 保持页面数量为全部数量
            this.viewPager.setOffscreenPageLimit(limit);
        }
        // Adds a 10 dp gap between pages while swiping.
        this.viewPager.setPageTransformer(new MarginPageTransformer(ImageUtils.dpToPx(this.getContext(), 10.0F)));
        // The adapter is built from tabInfo, which initTabData has just replaced.
        pagerAdapter = new TabPagerAdapter(this, this.tabInfo.getFragments(), this.tabInfo.getTitles());
        this.viewPager.setAdapter(pagerAdapter);
    }

    /**
     * 清理现场
     */
    public void reset() {
        // Clears the bundle object itself: the same one returned by getArguments() or the saved
        // state.
        if (this.argsBundle != null) {
            this.argsBundle.clear();
        }
        if (this.tabInfo != null) {
            this.tabInfo.clear();
        }
        this.parentTabIndex = 0;
        this.defaultTabIndex = 0;
        this.currentTabIndex = 0;
        // The next data set selects the default tab again.
        this.useDefaultTab = true;

        if (this.pageChangeCallback != null) {
            if (this.viewPager != null) {
                this.viewPager.unregisterOnPageChangeCallback(this.pageChangeCallback);
            }
        }
        if (this.tabLayoutMediator != null) {
            // 解除TabLayout和ViewPager2的关联
            this.tabLayoutMediator.detach();
        }
        // A null list makes applyTabData clear the adapter's tabs.
        applyTabData(null);
    }

    /**
     * Drops the pages, when the bottom tab that holds this pager is removed.
     */
    public void releaseFragments() {
        reset();
    }

    protected void initTabData() {
        this.tabInfo = new TabList();
    }

    protected void bindTabLayout(@IdRes int tabId) {
        this.tabLayout = (MyTopTabLayout) this.rootView.findViewById(tabId);
    }

    protected void bindViews() {
        // 绑定视图
        this.bindViewPager(R.id.vpager);
        this.bindTabLayout(R.id.tabBarLayout);
    }

    protected void bindViewPager(@IdRes int viewId) {
        this.viewPager = (ViewPager2) this.rootView.findViewById(viewId);
    }

    public void applyTabData(final TabList data) {
        // An empty or null list clears the pages and leaves the selection flags untouched.
        if (data == null || data.size() == 0) {
            if (this.pagerAdapter != null) {
                this.pagerAdapter.clearTabs();
            }
            return;
        }
        if (shouldSelectDefaultTab(data)) {
            // 切换到默认选中的Tab
            if (this.viewPager != null && this.defaultTabIndex >= 0) {
                LogUtil.e("正在切换Tab到配置文件的默认选中项:" + defaultTabIndex);
                // A fresh start jumps to defaultTabIndex and a restore to the saved
                // currentTabIndex, without the scroll animation in both cases.
                this.viewPager.setCurrentItem(useDefaultTab ? defaultTabIndex : currentTabIndex, false);
            }
        }
        if (tabLayout.getVisibility() == View.VISIBLE) {
            adjustTabMode();
        }
        // After the first non-empty data set, later ones keep the current page.
        restored = false;
        useDefaultTab = false;
    }

    /**
     * 根据内容自动调整Tab样式
     */
    protected void adjustTabMode() {
        try {
            // Relies on TabLayout's view tree: its first child is the tab strip, and the second
            // child of each tab view is the title TextView. A mismatch throws a cast exception
            // that is caught below.
            final LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);
            // The loop stops as soon as any title has switched the layout to scrollable.
            for (int i = 0; i < tabStrip.getChildCount() && tabLayout.getTabMode() != TabLayout.MODE_SCROLLABLE; i++) {
                LinearLayout tabLayer = (LinearLayout) tabStrip.getChildAt(i);
                TextView titleText = (TextView) tabLayer.getChildAt(1); // Tab视图的第二个子视图为标题文字
                // A title's line count is known only after layout, so each title is checked in a
                // global-layout listener.
                titleText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try {
                            // A title that wraps onto two or more lines switches the whole strip
                            // to scrollable; only that title's listener removes itself.
                            if (titleText.getLayout() != null && titleText.getLayout().getLineCount() > 1) {
                                // 超过一行即为换行
                                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                                titleText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        } catch (Exception e) {
                            LogUtil.e("根据文字是否折行来动态设置Tab显示模式时出错了:" + e.getLocalizedMessage());
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtil.e("根据文字是否折行来动态设置Tab显示模式时出错了:" + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutResId() {
        // The layout must contain the vpager and tabBarLayout ids bound in bindViews.
        return R.layout.fragment_viewpager_base;
    }

    /**
     * 是否需要切换到默认选中的Tab
     */
    protected abstract boolean shouldSelectDefaultTab(TabList data);
}
