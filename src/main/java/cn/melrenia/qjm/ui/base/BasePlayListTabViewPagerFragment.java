package cn.melrenia.qjm.ui.base;

import cn.melrenia.qjm.ui.fragment.DefaultViewPagerTabFragment;

import java.util.ArrayList;
import java.util.List;

import tab.TabList;

public class BasePlayListTabViewPagerFragment extends DefaultViewPagerTabFragment {

    protected List<String> tabTitles;
    private boolean scrollable = true;

    /**
     * Whether the user can swipe between the playlist pages; may be called before the view exists.
     */
    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
        if (viewPager != null) {
            viewPager.setUserInputEnabled(scrollable);
        }
    }

    @Override
    protected void setupTabs(TabList tabList) {
        // Copies the titles before super builds the tabs, so tabTitles is already filled during tab
        // creation and later changes to tabList do not affect it.
        tabTitles = new ArrayList<>(tabList.getTitles());
        viewPager.setUserInputEnabled(scrollable);
        super.setupTabs(tabList);

    }
}
