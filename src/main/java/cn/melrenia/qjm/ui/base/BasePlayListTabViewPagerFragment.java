package cn.melrenia.qjm.ui.base;

import android.os.Bundle;

import androidx.annotation.Nullable;

import cn.melrenia.qjm.ui.fragment.DefaultViewPagerTabFragment;

import java.util.ArrayList;
import java.util.List;

public class BasePlayListTabViewPagerFragment extends DefaultViewPagerTabFragment {

    protected List<String> tabTitles;
    @Override
    protected void onCreateTabs(@Nullable Bundle savedInstanceState) {
        // Copies tabList before super builds the tabs, so tabTitles is already filled during tab
        // creation and later changes to tabList do not affect it.
        tabTitles = new ArrayList<>(tabList);
        super.onCreateTabs(savedInstanceState);

    }
}
