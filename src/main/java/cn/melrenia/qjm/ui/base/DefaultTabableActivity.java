/*
 * Turns a TabList of FooterItem into the data and providers the tab base class needs. initTabData
 * fills in a default label and icon, builds one page list per item, then calls setupTabs,
 * setItemProvider, one addTabProvider per item and initBottomTabs in the required order. tabData
 * must be set before initTabData is called.
 */
package cn.melrenia.qjm.ui.base;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.melrenia.qjm.model.config.ContentConfig;
import cn.melrenia.qjm.model.tab.FooterItem;
import cn.melrenia.qjm.model.tab.TabIcon;
import cn.melrenia.qjm.model.tab.TabInfo;
import cn.melrenia.qjm.model.tab.TabList;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;

/**
 * Bottom tabs come from tabData; an item's sub-items become its pages, otherwise the item is its
 * own only page.
 */
public abstract class DefaultTabableActivity extends BaseTabableActivity<FooterItem> {
    protected TabList<FooterItem> tabData;
    /**
     * Items keyed by position, served by the item provider.
     */
    protected SparseArray<FooterItem> items;
    protected SparseArray<List<FooterItem>> itemLists;
    @Override
    protected List getTabItems(int index) {
        return itemLists.get(index);
    }

    protected void initTabData(){
        // Without data nothing is built, and the failure is only reported.
        if(tabData==null){
            CrashReport.postCatchedException(new RuntimeException("捕获到栏目数据为空的错误，app无法运行.[ isRenter: "+restored+", currentBottomIndex: "+currentIndex+" ]"));
            return;
        }
        int count=tabData.getItems().size();
        items=new SparseArray<>(count);
        itemLists=new SparseArray<>(count);
        for(int i=0;i<count;i++){
            FooterItem item=(FooterItem) tabData.getItems().get(i);
            // Subclass hook; the flag tells it whether the item has sub-items.
            ContentConfig c=decorateItemInfo(item.getConfig(),item.hasSubItems());
            item.setConfig(c);
            // Missing tab text falls back to the item title.
            if(item.getTabInfo()==null){
                //可能没有配置，使用默认配置参数
                TabInfo info=new TabInfo();
                info.setText(item.getTitle());
                item.setTabInfo(info);
            }
            if(item.getTabIcon()==null){
                //无配置图标时使用默认图标
                item.setTabIcon(new TabIcon("res:///2131230908","res:///2131230908"));
            }
            items.put(i,item);
            // An item without sub-items becomes a one-page list of itself: with 3 items where the
            // second has 4 sub-items, the lists have sizes 1, 4 and 1.
            if(!item.hasSubItems()){
                List<FooterItem> tabs=new ArrayList<>(1);
                tabs.add(item);
                itemLists.put(i,tabs);
            }else{
                itemLists.put(i,item.getSubItems());
            }
        }
        try {
            setupTabs(count);
            setItemProvider(new ItemProvider<FooterItem>() {

                @Override
                public @NonNull
                FooterItem getItem(int index) {
                    return items.get(index);
                }
            });
            // One provider per item; each reads itemLists when called, using the tab text or else
            // the title, and returns no fragment so the configured class is used.
            for (int i = 0; i < count; i++) {
                addTabProvider(new TabProvider() {
                    @Override
                    public @NonNull
                    String getTabTitle(int index, int tabIndex) {
                        if(itemLists.get(index).get(tabIndex).getTabInfo()==null){
                            return itemLists.get(index).get(tabIndex).getTitle();
                        }else {
                            return itemLists.get(index).get(tabIndex).getTabInfo().getText();
                        }
                    }

                    @Override
                    public int getTabId(int index, int tabIndex) {
                        return itemLists.get(index).get(tabIndex).getId();
                    }

                    @Nullable
                    @Override
                    public BaseViewPagerFragment getFragment(int index) {
                        return null;
                    }
                });
            }
            initBottomTabs();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("在处理底部栏打开的时候出错了:" + e.getMessage() + ",如果重复出现，请删除app重新安装最新版");
        }
    }

    /**
     * Returns the config unchanged by default.
     */
    protected ContentConfig decorateItemInfo(ContentConfig config, boolean fromPack){
        return config;
    }
}
