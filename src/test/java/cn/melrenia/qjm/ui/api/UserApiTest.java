/*
 * Checks UserApi's user search against the test server. It checks which profiles match "城市", their
 * order, their fan and post counts, their follow flag, and how the result is cut into pages.
 */
package cn.melrenia.qjm.ui.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import cn.melrenia.qjm.AppContext;
import profile.UserProfile;
import profile.UserProfileList;
import testsupport.Server;
import testsupport.TestApp;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
public class UserApiTest {

    @Before
    public void startServer() throws Exception {
        Server.start();
        TestApp.reset();
    }

    @Test
    public void userSearchFindsByNameAndIntroductionWithCounts() throws Exception {
        // "城市" matches three users by nickname or introduction; the first is the profile that the
        // user centre tests log in as.
        UserProfileList found = (UserProfileList) new UserApi().searchUsers(1, 10, "城市");
        List<UserProfile> users = found.getItems();
        assertEquals(3, users.size());
        assertEquals("城市观察", users.get(0).getNickname());
        assertEquals(4, users.get(0).getFansCount());
        assertEquals(5, users.get(0).getPostCount());
        assertFalse(users.get(0).isFollowed());
        assertEquals("老街记忆", users.get(1).getNickname());

        // Three matches with 2 per page leave 1 on page 2.
        assertEquals(1, ((UserProfileList) new UserApi().searchUsers(2, 2, "城市")).getItems().size());
    }
}
