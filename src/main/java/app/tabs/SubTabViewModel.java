/*
 * Builds the sub-tabs of one pager tab from the MenuNode list stored under "_subTabData" in its
 * SavedStateHandle. setTabs turns each node into a TabItem, resolving its fragment class so that
 * no sub-tab is itself a pager, and publishes the TabList through the inherited result LiveData.
 * addTabArgs later merges a bundle into every tab's arguments and republishes the same TabList
 * through tabLiveData, which getTabs returns.
 */
package app.tabs;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;

import cn.melrenia.qjm.common.CommonTextUtils;
import cn.melrenia.qjm.ui.base.BaseViewPagerFragment;
import cn.melrenia.qjm.ui.fragment.IndexFragment;
import cn.melrenia.qjm.ui.fragment.IndexWebViewFragment;

import app.config.FragmentConfig;
import app.config.FragmentType;

import app.menu.model.MenuNode;
import app.menu.model.StateIcon;
import app.menu.model.TextStyle;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;

import tab.TabItem;
import tab.TabList;

import app.base.viewmodel.BaseViewModel;

/**
 * Tab 数据层
 *
 */
public class SubTabViewModel extends BaseViewModel<TabList> {
    /**
     * Stays null when no "_subTabData" was saved; setTabs, addTabArgs and onCleared check for
     * this.
     */
    private TabList tabList;
    private List<MenuNode<?>> subTabs;

    /*--------------------------------------LiveData------------------------------------------------------*/
    private final MutableLiveData<TabList> tabLiveData = new MutableLiveData<>();


    public SubTabViewModel(@NonNull SavedStateHandle savedStateHandle) {
        super(savedStateHandle);
        subTabs = (List<MenuNode<?>>) savedStateHandle.get("_subTabData");
        if (subTabs == null) {
            LogUtil.e("未获取到足够参数数据." + this);
            subTabs = new ArrayList<>();
        } else {
            tabList = new TabList();
        }
    }

    private void addTabItem(int postion, MenuNode<?> menuModel) {
        // Defaults are filled in first, so the title and icon copied into the TabItem below are
        // set.
        ensureTabDefaults(menuModel);
        FragmentConfig fragmentConfig = menuModel.getSource();
        // Resolution order: no config gives IndexWebViewFragment; a blank class gives
        // IndexFragment; a "url" param gives IndexWebViewFragment whatever the class; a class that
        // extends BaseViewPagerFragment or cannot be loaded gives IndexFragment. Any other class
        // is kept.
        if (fragmentConfig == null) {
            //子页面没有指定Fragment,默认为网页
            fragmentConfig = new FragmentConfig(FragmentType.FRAGMENT);
            fragmentConfig.setClassName(IndexWebViewFragment.class.getName());
        } else {
            String clsName = fragmentConfig.getClassName();
            if (CommonTextUtils.isBlank(clsName)) {
                //默认为首页Fragment
                clsName = IndexFragment.class.getName();
            } else {
                //设置默认fragment
                if (fragmentConfig.getParams().containsKey("url")) {
                    clsName = IndexWebViewFragment.class.getName();
                } else {
                    //子页面不能是 BaseViewPagerFragment,否则改用首页Fragment
                    try {
                        Class<?> cls = Class.forName(clsName);

                        // A configured pager fragment class with no "url" param is therefore
                        // replaced by IndexFragment, so a sub-tab cannot nest another pager.
                        if (BaseViewPagerFragment.class.isAssignableFrom(cls))
                            clsName = IndexFragment.class.getName();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        clsName = IndexFragment.class.getName();
                    }
                }

            }
            fragmentConfig.setClassName(clsName);
        }
        // Every sub-tab is typed FRAGMENT, including configs built here.
        fragmentConfig.setType(FragmentType.FRAGMENT);
        Bundle bundle = fragmentConfig.getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putSerializable("_object", menuModel);
        bundle.putInt("postion", postion);
        // A logicID already present in the config's arguments takes precedence over the node id.
        if (!bundle.containsKey("logicID")) {
            bundle.putInt("logicID", menuModel.getId());
        }
        // tabList is non-null here because setTabs calls this method only after its null check.
        // When several nodes are selected, the last one becomes the default.
        if (menuModel.isSelected()) {
            tabList.setDefaultIndex(postion);
        }

        TabItem tabItem = new TabItem();
        tabItem.setFragmentConfig(fragmentConfig);
        tabItem.setArgs(bundle);
        tabItem.setId(menuModel.getId());
        tabItem.setIcon(menuModel.getIcon());
        tabItem.setTitle(menuModel.getTitle());
        // setTabs calls this with rising positions on a cleared list, so inserting at postion
        // appends.
        tabList.getItems().add(postion, tabItem);
    }

    private void ensureTabDefaults(@NonNull MenuNode<?> menuModel) {
        if (menuModel.getTitle() == null) {
            TextStyle title = new TextStyle();
            title.setText(menuModel.getName());
            menuModel.setTitle(title);
        }
        if (menuModel.getIcon() == null) {
            String defaultIcon = "res:///2131230885";
            StateIcon state = new StateIcon(defaultIcon, defaultIcon);
            menuModel.setIcon(state);
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (subTabs != null) {
            // Empties both the sub-tab source list and the built tabs when the ViewModel is
            // destroyed.
            subTabs.clear();
        }

        if (tabList != null) {
            tabList.clear();
        }
    }

    /**
     * 为Fragment预添加参数
     *
     * @param bundle 需要添加的参数包
     */
    public void addTabArgs(Bundle bundle) {
        if (tabList != null && bundle != null) {
            // Every tab gets the same extra arguments, and putAll overwrites any key already
            // present.
            List<Bundle> args = tabList.getAllArgs();
            for (Bundle arg : args) {
                arg.putAll(bundle);
            }
            // Republishes the same TabList on tabLiveData rather than on result, so observers of
            // getTabs see the merged arguments.
            tabLiveData.setValue(tabList);
        } else {
            LogUtil.e("待添加数据为空，无法添加Tab Args");
        }

    }

    /**
     * 设置栏
     */
    public void setTabs() {
        // Without "_subTabData" there are no sub-tabs to build (the host supplies the pages).
        if (tabList == null) {
            return;
        }
        tabList.clear();
        for (int i = 0; i < subTabs.size(); i++) {
            addTabItem(i, subTabs.get(i));
        }
        // The built list goes out through the inherited result LiveData; getTabs carries only the
        // updates from addTabArgs.
        result.setValue(tabList);
    }

    /**
     * 子栏数据
     *
     * @return 子栏的 LiveData
     */
    public MutableLiveData<TabList> getTabs() {
        return tabLiveData;
    }

}
