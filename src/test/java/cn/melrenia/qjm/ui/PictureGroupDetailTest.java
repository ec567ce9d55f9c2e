/*
 * Checks one navigation path end to end. A redirect route is parsed into a FragmentConfig, and
 * NavigationHelper turns it into an Intent on a plain host activity. That same Intent then builds
 * the PictureGroupDetail screen, and its views are read only after the screen's own load has
 * filled the title. Each test starts the server and resets the app first, so the group for news_id
 * 501 comes from fresh state.
 */
package cn.melrenia.qjm.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.config.FragmentConfig;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.common.NavigationHelper;
import testsupport.Async;
import testsupport.Server;
import testsupport.TestApp;

/**
 * The picture-group screen, opened as a route names it (class and the extras news_id, catalog,
 * updatedate), shows the group the stand-in server gives for that id: its texts, one page and one
 * page dot per picture, and the first picture's description.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureGroupDetailTest {

    @Before
    public void setUp() throws Exception {
        Server.start();
        // The app is reset only after the server is up, so anything the reset loads already has a
        // server to reach.
        TestApp.reset();
    }

    @Test
    public void aRouteOpensTheGroupWithItsPictures() throws Exception {
        // A bare Activity is enough as the host because the test only reads the Intent it is asked
        // to start; nothing is actually launched.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FragmentConfig route = FragmentConfig.parse(0, "qjm://cn.melrenia.qjm/redirect?class=cn.melrenia.qjm.ui.PictureGroupDetail"
                + "&news_id=501&catalog=3&updatedate=2026-12-01", false);
        // Under Robolectric the start is only recorded, and getNextStartedActivity hands back that
        // recorded Intent with the route's extras.
        NavigationHelper.dispatchTarget(host, route, null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(PictureGroupDetail.class.getName(), intent.getComponent().getClassName());

        PictureGroupDetail activity = Robolectric.buildActivity(PictureGroupDetail.class, intent).setup().get();
        TextView title = activity.findViewById(R.id.picture_group_detail_title);
        // The title is empty until the group arrives, so the assertions below wait for it and
        // never read the blank layout.
        Async.await(() -> title.getText().length() > 0);
        assertEquals("春到古城", title.getText().toString());
        assertEquals("城市台", ((TextView) activity.findViewById(R.id.picture_group_detail_from)).getText().toString());
        assertEquals("发布时间：2026-12-01", ((TextView) activity.findViewById(R.id.picture_group_detail_Pubdate)).getText().toString());
        assertEquals("城门清晨的城门", ((TextView) activity.findViewById(R.id.pic_group_detail_desc)).getText().toString());
        // The three pager pages and the three dot children of the indicator must match, because
        // there is one dot per picture.
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.picture_group_detail_viewpager)).getAdapter().getCount());
        assertEquals(3, ((LinearLayout) activity.findViewById(R.id.inducator)).getChildCount());
    }
}
