/*
 * Keeps the top-level tabs built from menu nodes. setTabs turns each node into a TabItem, fills
 * the TabList and publishes it through the inherited result LiveData. addTab, removeTabs and
 * addTabArgs change single tabs and publish only the change through their own LiveData. The source
 * nodes in tabData and the items in tabList are kept at matching indices. setTabs must run before
 * addTab or removeTabs, because tabData is only assigned there.
 */
package app.tabs;

import android.os.Bundle;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;

import cn.melrenia.qjm.common.CommonTextUtils;
import cn.melrenia.qjm.ui.base.BaseViewPagerFragment;
import cn.melrenia.qjm.ui.fragment.DefaultViewPagerTabFragment;

import app.config.FragmentConfig;
import app.config.FragmentType;

import app.menu.model.MenuNode;
import app.menu.model.StateIcon;
import app.menu.model.TextStyle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xutils.common.util.LogUtil;

import tab.TabItem;
import tab.TabList;

import app.base.viewmodel.BaseViewModel;

public class DynamicTabViewModel extends BaseViewModel<TabList> {

    private final MutableLiveData<TabItem> addedTabs = new MutableLiveData<>();
    private final MutableLiveData<TabItem> tabUpdates = new MutableLiveData<>();
    /**
     * Carries the positions passed to the last removeTabs call, counted before removal.
     */
    private final MutableLiveData<int[]> removedPositions = new MutableLiveData<>();
    private TabList tabList;

    /**
     * Holds the list given to setTabs itself, not a copy, so changes made here also change the
     * caller's list.
     */
    private List<MenuNode<?>> tabData;

    public DynamicTabViewModel(@NonNull SavedStateHandle savedStateHandle) {
        super(savedStateHandle);
        tabList = new TabList();
    }

    private void insertTab(int postion, MenuNode<MenuNode> menuModel) {
        if (tabList != null) {
            // When several nodes are selected, the last one inserted sets the default index.
            if (menuModel.isSelected()) {
                tabList.setDefaultIndex(postion);
            }
            TabItem tabItem = createTabItem(postion, menuModel);
            tabList.getItems().add(postion, tabItem);
        } else {
            LogUtil.e("错误:底栏集合初始化为空");
        }

    }

    /**
     * Resolves the fragment class for a top tab: missing config or blank class name gives
     * DefaultViewPagerTabFragment, and a ViewPager config whose class is unknown or not a
     * BaseViewPagerFragment falls back to the same class. A tab shown by a pager gets its child
     * nodes (or itself) as sub-tabs.
     */
    private TabItem createTabItem(int postion, MenuNode menuModel) {
        FragmentConfig fragmentConfig = menuModel.getSource();
        if (fragmentConfig != null) {
            String clsName = fragmentConfig.getClassName();
            // A config without a class (a node with only sub-tabs) shows the sub-tab pager.
            if (CommonTextUtils.isBlank(clsName)) {
                //若没指定Fragment,默认使用DefaultViewPagerTabFragment提供子Tab的支持能力
                fragmentConfig.setClassName(DefaultViewPagerTabFragment.class.getName());
            } else if (fragmentConfig.isViewPager()) {
                //若是ViewPager形式,这时钦定的fragment必定是 BaseViewPagerFragment
                try {
                    Class<?> cls = Class.forName(clsName);
                    if (!BaseViewPagerFragment.class.isAssignableFrom(cls))
                        clsName = DefaultViewPagerTabFragment.class.getName();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    clsName = DefaultViewPagerTabFragment.class.getName();
                }
                // Only this branch forces the type to FRAGMENT; a non-pager config that has a
                // class name keeps its class and type unchanged.
                fragmentConfig.setClassName(clsName);
                fragmentConfig.setType(FragmentType.FRAGMENT);
            }
        } else {
            //Tab没有指定相关配置，默认显示ViewPagerFragment
            fragmentConfig = new FragmentConfig(FragmentType.FRAGMENT);
            fragmentConfig.setClassName(DefaultViewPagerTabFragment.class.getName());
        }
        // This must run before the TabItem copies the title and icon below, so that missing ones
        // are filled in first.
        ensureTabDefaults(menuModel);

        Bundle bundle = fragmentConfig.getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        // When the resolved class is not a loadable BaseViewPagerFragment, this list stays empty
        // but is still stored.
        ArrayList<MenuNode<?>> subMenu = new ArrayList<>();
        if (isViewPagerFragment(fragmentConfig.getClassName())) {
            //子Tab ViewPagerFragment的形式
            if (menuModel.hasChildren()) {
                subMenu.addAll(menuModel.getItems());
            } else {
                //若是子页面为空,默认查询自身
                subMenu.add(menuModel);
            }
        }
        bundle.putSerializable("_object", menuModel);
        // "_subTabData" is the key SubTabViewModel reads from its SavedStateHandle;
        // "parentTabIndex" records the position given when the item was created.
        bundle.putSerializable("_subTabData", subMenu);
        bundle.putInt("parentTabIndex", postion);

        TabItem tabItem = new TabItem();
        tabItem.setFragmentConfig(fragmentConfig);
        tabItem.setArgs(bundle);
        tabItem.setId(menuModel.getId());
        tabItem.setIcon(menuModel.getIcon());
        tabItem.setTitle(menuModel.getTitle());
        return tabItem;
    }

    private static boolean isViewPagerFragment(String clsName) {
        try {
            // A blank name, or a class that cannot be loaded, counts as not a pager.
            return !CommonTextUtils.isBlank(clsName) && BaseViewPagerFragment.class.isAssignableFrom(Class.forName(clsName));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * 确保当配置中遗漏标题样式或图标时提供默认配置
     */
    private void ensureTabDefaults(@NonNull MenuNode<?> menuModel) {
        if (menuModel.getTitle() == null) {
            TextStyle title = new TextStyle();
            title.setText(menuModel.getName());
            menuModel.setTitle(title);
        }
        // Both states of the default icon use the same resource string.
        if (menuModel.getIcon() == null) {
            String defaultIcon = "res:///2131230885";
            StateIcon state = new StateIcon(defaultIcon, defaultIcon);
            menuModel.setIcon(state);
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (tabData != null) {
            // Clearing tabData also empties the list the caller passed to setTabs.
            tabData.clear();
        }
        if (tabList != null) {
            tabList.clear();
        }
        if (addedTabs != null && addedTabs.getValue() != null) {
            addedTabs.getValue().clear();
        }
    }

    /**
     * 为Fragment预添加参数
     *
     * @param postion 位置
     * @param bundle  需要添加的参数包
     */
    public void addTabArgs(@IntRange(from = 0) int postion, Bundle bundle) {
        if (tabList != null) {
            // postion must be a current index of tabList.getItems(), because the same index
            // selects the item posted next.
            tabList.getArgs(postion).putAll(bundle);
            //精确更新某项
            tabUpdates.setValue(tabList.getItems().get(postion));
        } else {
            LogUtil.e("待添加数据为空，无法添加Tab Args");
        }

    }

    /**
     * 设置底栏
     *
     * @param tabModels Tab对象
     */
    public void setTabs(List<MenuNode<?>> tabModels) {
        // Rebuilds from scratch: earlier items are cleared, and each node is inserted at its own
        // index, so each insertion appends in order.
        tabList.clear();
        tabData = tabModels;
        for (int i = 0; i < tabModels.size(); i++) {
            MenuNode<MenuNode> tabData = (MenuNode<MenuNode>) tabModels.get(i);
            insertTab(i, tabData);
        }
        // The full list goes out through the inherited result LiveData, not through addedTabs or
        // tabUpdates.
        result.setValue(tabList);
    }

    /**
     * 根据索引删除底栏
     *
     * @param postions 位置
     */
    public void removeTabs(@IntRange(from = 0) int... postions) {
        // num counts original indices, so every position refers to the list before any removal:
        // removing 1 and 3 from [A, B, C, D] leaves [A, C]. Because of the break, a repeated
        // position removes a node only once.
        Iterator<MenuNode<?>> iterator = tabData.iterator();
        int num = 0;
        while (iterator.hasNext()) {
            iterator.next();
            for (int i = 0; i < postions.length; i++) {
                if (num == postions[i]) {
                    iterator.remove();
                    break;
                }
            }
            num++;
        }
        tabList.removeAt(postions);
        removedPositions.setValue(postions);
    }


    public MutableLiveData<TabItem> getTabUpdates() {
        return tabUpdates;
    }


    public MutableLiveData<int[]> getRemovedPositions() {
        return removedPositions;
    }

    public MutableLiveData<TabItem> getAddedTabs() {
        return addedTabs;
    }

    /**
     * 在第 postion 位置 插入新的 tab
     *
     * @param postion 位置
     * @param tabData Tab数据
     */
    public void addTab(@IntRange(from = 0) int postion, MenuNode tabData) {
        if (tabData != null) {
            // The item is built before insertion, so its parentTabIndex is postion. Unlike
            // insertTab, a selected node does not change the default index here.
            TabItem tabItem = createTabItem(postion, tabData);
            // Inserting into tabData and tabList at the same index keeps the two in step; tabData
            // is null until setTabs has run.
            this.tabData.add(postion, tabData);
            tabList.getItems().add(postion, tabItem);
            //通知列表发生了变化
            addedTabs.setValue(tabItem);
        } else {
            LogUtil.e("待添加Tab数据为空，无法添加Tab");
        }
    }
}
