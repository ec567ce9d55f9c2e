/*
 * Exercises BaseActivity and BaseFragment through small subclasses that only name a layout and
 * fill views in onViewReady. A host activity gets its title bar from the "windowtitle" extra, and
 * a pager fragment builds a TabPagerAdapter from a TabList whose items name PageFragment by class
 * name. Each page then reads its own arguments. A third test checks TabList's ordering, argument
 * merging and removal without any screen.
 */
package cn.melrenia.qjm.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayoutMediator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import adapter.TabPagerAdapter;
import app.config.FragmentConfig;
import app.config.FragmentType;
import app.menu.model.TextStyle;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.compotent.MyTopTabLayout;
import tab.TabItem;
import tab.TabList;

/**
 * The screen bases: an activity gets its layout and window title, and a pager shows the pages of a
 * tab list, each a fragment made by class name with its own arguments.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest {

    /**
     * The bases need only a layout id; the title bar and the fragment container used below come
     * from this layout.
     */
    public static class HostActivity extends BaseActivity {
        @Override
        protected int getLayoutResId() {
            return R.layout.single_page_activity;
        }
    }

    /**
     * Each page shows the "text" argument its tab item carried, so a page can be matched back to
     * its tab.
     */
    public static class PageFragment extends BaseFragment {
        @Override
        protected int getLayoutResId() {
            return R.layout.main_footerbar_item;
        }

        @Override
        protected void onViewReady(Bundle savedInstanceState) {
            ((TextView) rootView.findViewById(R.id.tab_txt)).setText(getArguments().getString("text"));
        }
    }

    public static class PagerFragment extends BaseFragment {
        /**
         * Kept on the fragment so the test can replace its data afterwards.
         */
        TabPagerAdapter adapter;

        @Override
        protected int getLayoutResId() {
            return R.layout.fragment_viewpager_base;
        }

        @Override
        protected void onViewReady(Bundle savedInstanceState) {
            ViewPager2 pager = rootView.findViewById(R.id.vpager);
            MyTopTabLayout tabs = rootView.findViewById(R.id.tabBarLayout);
            adapter = new TabPagerAdapter(this, null, null);
            pager.setAdapter(adapter);
            // The mediator takes each tab's label from the adapter's title for that position, so
            // the tab count follows the adapter.
            new TabLayoutMediator(tabs, pager, (tab, position) -> tab.setText(adapter.getTitle(position))).attach();
            // The data is set after the mediator is attached, so the tabs are created from this
            // list.
            adapter.setData(tabs(3));
        }
    }

    /**
     * Builds count tabs, each titled "tab" plus its index, pointing at PageFragment by class name
     * and carrying "text" set to "page" plus its index.
     */
    private static TabList tabs(int count) {
        TabList list = new TabList();
        for (int i = 0; i < count; i++) {
            TabItem item = new TabItem();
            TextStyle title = new TextStyle();
            title.setText("tab" + i);
            item.setTitle(title);
            FragmentConfig config = new FragmentConfig(FragmentType.FRAGMENT);
            config.setClassName(PageFragment.class.getName());
            item.setFragmentConfig(config);
            Bundle args = new Bundle();
            args.putString("text", "page" + i);
            item.setArgs(args);
            list.getItems().add(item);
        }
        return list;
    }

    @Test
    public void activityShowsItsLayoutAndWindowTitle() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class,
                new Intent().putExtra("windowtitle", "标题")).setup().get();
        assertNotNull(activity.appContext);
        // The activity was created fresh, not from a saved state, so restored stays false.
        assertFalse(activity.restored);
        assertEquals("标题", ((TextView) activity.findViewById(R.id.head_title)).getText().toString());
        // the back button closes the screen
        activity.findViewById(R.id.head_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pagerShowsThePagesOfATabList() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        PagerFragment pagerFragment = new PagerFragment();
        pagerFragment.setArguments(new Bundle());
        // commitNow adds the fragment at once, and idling the main looper runs whatever the
        // mediator and adapter posted.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.fragmentContent, pagerFragment).commitNow();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        MyTopTabLayout tabs = pagerFragment.getView().findViewById(R.id.tabBarLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("tab1", tabs.getTabAt(1).getText().toString());

        ViewPager2 pager = pagerFragment.getView().findViewById(R.id.vpager);
        // ViewPager2 creates its pages only after it is measured and laid out, so it is given a
        // fixed 480 by 800 size before the first page is read.
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 800);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Pages are child fragments of the pager fragment; the first one created is page 0.
        Fragment page = pagerFragment.getChildFragmentManager().getFragments().get(0);
        assertEquals("page0", ((TextView) page.getView().findViewById(R.id.tab_txt)).getText().toString());

        // new tabs replace the old pages
        pagerFragment.adapter.setData(tabs(2));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Two new tabs leave two tabs, not five, because the new data replaces the old rather than
        // adding to it.
        assertEquals(2, tabs.getTabCount());
    }

    @Test
    public void tabListKeepsItsTabsInOrder() {
        TabList list = tabs(3);
        assertEquals(3, list.size());
        assertEquals("tab2", list.getTitle(2));
        assertEquals(PageFragment.class.getName(), list.getFragments().get(0));
        Bundle extra = new Bundle();
        extra.putString("keywords", "新闻");
        // setArgs merges into the tab's existing bundle: the new "keywords" sits beside the "text"
        // from tabs().
        list.setArgs(1, extra);
        assertEquals("新闻", list.getArgs(1).getString("keywords"));
        assertEquals("page1", list.getArgs(1).getString("text"));
        // removeAt(0, 2) leaves one of the three tabs, and that one is the former tab 1.
        list.removeAt(0, 2);
        assertEquals(1, list.size());
        assertEquals("tab1", list.getTitle(0));
        // Two separately built lists get different ids.
        assertTrue(list.getId() != tabs(1).getId());
    }
}
