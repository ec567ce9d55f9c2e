/*
 * Decides whether the pager must be rebuilt for a new tab list: a list with the same id as the
 * current tab info is ignored, otherwise the pager adapter receives it.
 */
package cn.melrenia.qjm.ui.fragment;

import tab.TabList;

import cn.melrenia.qjm.ui.base.BaseViewPagerFragment;

import org.xutils.common.util.LogUtil;

/**
 * viewpagerTab标签控件
 * */
public class DefaultViewPagerTabFragment extends BaseViewPagerFragment {

    @Override
    protected boolean shouldSelectDefaultTab(TabList tabData) {
        if (tabInfo.getId()==tabData.getId()) {
            LogUtil.e("当前UI已经构建过了，直接返回.");
            return false;
        }
        pagerAdapter.setData(tabData);
        return true;
    }
}
