package cn.melrenia.qjm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.user.model.LoginSession;
import app.user.model.UserInfo;
import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.compotent.MyBottomTabLayout;
import testsupport.Async;
import testsupport.Server;
import testsupport.TestApp;

/**
 * The home screen built from the server's menu (bottom tabs, side drawer), its avatar button, and
 * the user centre it opens.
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

    @Test
    public void userCentreShowsTheGuestOrTheLoggedInUser() throws Exception {
        ActivityController<UserCenter> controller = Robolectric.buildActivity(UserCenter.class).setup();
        UserCenter centre = controller.get();
        Button login = centre.findViewById(R.id.user_center_login);
        TextView name = centre.findViewById(R.id.user_center_name);
        assertEquals(View.VISIBLE, login.getVisibility());
        assertEquals("未登录", name.getText().toString());

        LoginSession session = LoginSession.fromJson("{\"code\":0,\"data\":{\"token\":\"t-2\"}}");
        session.setUserInfo(UserInfo.fromJson("{\"code\":0,\"data\":{\"id\":3,\"nickname\":\"小红\"}}"));
        AppContext.getInstance().saveLoginUserAndRefresh(session);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals("小红", name.getText().toString());
        assertEquals(View.GONE, login.getVisibility());
        assertTrue(AppContext.getInstance().hasLoginUser());
        controller.pause().stop().destroy();
        AppContext.getInstance().logout();
    }
}
