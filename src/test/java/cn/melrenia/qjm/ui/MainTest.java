package cn.melrenia.qjm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.compotent.MyBottomTabLayout;
import cn.melrenia.qjm.ui.fragment.IndexFollowInfoListFragment;
import cn.melrenia.qjm.ui.fragment.ListScreensTest;
import testsupport.Async;
import testsupport.Server;
import testsupport.TestApp;

/**
 * The home screen built from the server's menu (bottom tabs, side drawer) and its avatar button,
 * which opens the user centre (UserCentreTest goes on from there).
 */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Before
    public void setUp() throws Exception {
        Server.start();
        TestApp.reset();
    }

    /**
     * The published session is static, so it outlives the test's Application (the home screen
     * publishes one as it starts): leave the state of a fresh start, none published, behind.
     */
    @After
    public void tearDown() {
        AppContext.getInstance().getUserLiveData().setValue(null);
    }

    @Test
    public void homeScreenBuildsTabsAndDrawerFromTheMenu() {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();

        MyBottomTabLayout tabs = main.findViewById(R.id.tabhost);
        // The server's main menu has four nodes; the one that needs a newer app version is left out.
        Async.await(() -> tabs.getTabCount() == 3);
        MaterialDrawerSliderView drawer = main.findViewById(R.id.slider);
        assertEquals(14, drawer.getItemAdapter().getAdapterItemCount());

        main.findViewById(R.id.index_head_left).performClick();
        assertEquals(UserCenter.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        UserCentreTest.awaitHomeList(main);
        controller.pause().stop().destroy();
    }

    /**
     * The home sub-tab 关注 asks a guest to log in; logged in as 交通小编, who follows 城市观察, it
     * lists that author's posts.
     */
    @Test
    public void followTabListsThePostsOfTheAuthorsTheUserFollowsAfterItsLogin() {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        UserCentreTest.awaitHomeList(main);
        TabLayout subTabs = main.findViewById(R.id.tabBarLayout);
        for (int i = 0; i < subTabs.getTabCount(); i++) {
            if ("关注".contentEquals(subTabs.getTabAt(i).getText())) {
                subTabs.getTabAt(i).view.performClick();
            }
        }
        IndexFollowInfoListFragment follow = MenuEntriesTest.shown(main, IndexFollowInfoListFragment.class);
        assertTrue(UserCentreTest.findText(follow.requireView(), "请登录后查看").isShown());

        UserCentreTest.findText(follow.requireView(), "重试").performClick();
        UserCentreTest.logInOnSheet(UserCentreTest.sheet(follow.getChildFragmentManager(), "userlogin_dialog_fragment"), "13800000002");
        RecyclerView list = follow.requireView().findViewById(R.id.lvList);
        Async.await(() -> list.getAdapter().getItemCount() > 0);
        List<String> rows = ListScreensTest.rowTexts(list);
        assertEquals(5, rows.size());
        for (String row : rows) {
            assertTrue(row, row.startsWith("城市观察|"));
        }
        assertTrue(rows.get(0), rows.get(0).contains("春节庙会筹备中"));
        controller.pause().stop().destroy();
    }
}
