/*
 * Activity base that builds its bottom tab bar from menu data through a DynamicTabViewModel.
 * onCreate creates the view model with the intent extras as its defaults and registers two
 * observers. A subclass passes menu nodes to setupTabs, and each result list adds one tab per item
 * to bottomTabLayout, hiding the bar when there is at most one item. Tab updates retitle the
 * currently selected bottom tab.
 */
package cn.melrenia.qjm.ui.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.SavedStateViewModelFactory;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.tabs.TabLayout;
import com.tencent.bugly.crashreport.CrashReport;

import app.config.FragmentConfig;

import java.util.List;

import app.menu.model.MenuNode;

import org.xutils.common.util.LogUtil;

import tab.TabItem;
import tab.TabList;

import app.tabs.DynamicTabViewModel;

public abstract class DefaultTabActivity extends BaseTabActivity {

    protected DynamicTabViewModel tabViewModel;

    private void observeTabSelection() {
        tabViewModel.getTabUpdates().observe(this, new Observer<TabItem>() {
            @Override
            public void onChanged(@Nullable TabItem item) {
                // Retitles whichever bottom tab is selected, not a tab looked up from the item.
                int pos = bottomTabLayout.getSelectedTabPosition();
                bottomTabLayout.setTabTitle(pos, item.getTitle());
            }
        });
    }

    /**
     * 将传递进来的参数添加到指定的Tab中。
     */
    public void loadTabContent(int tabIndex, Bundle args) {
        // Arguments go to the ViewModel by tab index.
        tabViewModel.addTabArgs(tabIndex, args);
    }

    /**
     * 设置到Tab中
     */
    protected void setupTabs(List<MenuNode<?>> nodeList) {
        // A null list is only logged; an empty list still goes to the ViewModel.
        if (nodeList == null) {
            LogUtil.e("没有任何菜单数据，无法构建界面");
        } else {
            tabViewModel.setTabs(nodeList);
        }
    }

    protected void observeTabData() {
        // Tab视图数据观察
        Observer<TabList> resultObserver = new Observer<TabList>() {
            @Override
            public void onChanged(@Nullable TabList list) {
                try {
                    if (list != null) {
                        if (list.size() <= 1) {
                            bottomTabLayout.setVisibility(View.GONE);
                        } else {
                            bottomTabLayout.setVisibility(View.VISIBLE);
                        }
                        // The inherited lastTabIndex takes the list's selected index before any
                        // tab is added.
                        lastTabIndex = list.getSelectedIndex();
                        // 加载Tab数据
                        for (int i = 0; i < list.size(); i++) {
                            TabLayout.Tab tab;
                            final View tabView = createTabView(list.getTabItem(i), list.getTabIcon(i));
                            // 获取Tab对应的Fragment配置
                            FragmentConfig config = list.getFragmentConfig(i);
                            tab = bottomTabLayout
                                    .createTab(
                                            config.getClassName(),
                                            list.getArgs(i),
                                            list.getFragmentConfig(i),
                                            tabView);
                            // A tab that cannot be created is logged and skipped, so the bar can
                            // end up with fewer tabs than the list has items.
                            if (tab != null) {
                                // Each tab is added without being selected.
                                bottomTabLayout.addTab(tab, false);
                            } else {
                                LogUtil.e("无法创建该底栏tab：" + list.getTitle(i));
                            }
                        }
                    } else {
                        LogUtil.e("无法处理底栏数据.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e("处理底栏数据时发生未知错误:" + e.getMessage());
                    CrashReport.postCatchedException(e);
                }
            }
        };
        tabViewModel.getResult().observe(this, resultObserver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent extras become the default arguments of the ViewModel's SavedStateHandle.
        SavedStateViewModelFactory factory = new SavedStateViewModelFactory(appContext, this, getIntent().getExtras());
        tabViewModel = new ViewModelProvider(this, factory).get(DynamicTabViewModel.class); // 底部菜单控制器
        observeTabData(); // 观察ViewModel数据
        observeTabSelection(); // 观察Tab选择事件
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The tab-update observer is bound to this activity's lifecycle, so LiveData drops it on
        // destroy without an explicit call.
        tabViewModel.getResult().removeObservers(this);
        // 停止播放
        com.shuyu.gsyvideoplayer.GSYVideoManager.releaseAllVideos();
    }
}
