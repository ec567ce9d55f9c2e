/*
 * Checks how UserProfileList.parseProfileList reads a member search reply. Items are sorted rather
 * than kept in reply order, missing counts and follow state fall back to defaults, and a reply
 * with an error code gives an empty list rather than a throw.
 */
package profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserProfileListTest {

    @Test
    public void memberSearchResultIsSortedWithCountsAndFollowState() throws Exception {
        // The items sit under data.data and are given in reverse: the one with list_order 2 and id
        // 5 comes first, the one with list_order 1 and id 4 second.
        UserProfileList list = UserProfileList.parseProfileList("{\"code\":0,\"data\":{\"data\":["
                + "{\"id\":5,\"nickname\":\"李四\",\"list_order\":2,\"fans_count\":10,\"post_count\":3,\"follow_status\":\"followed\"},"
                + "{\"id\":4,\"nickname\":\"张三\",\"avatar\":\"https://img.photo-cdn.example/a.png\",\"list_order\":1}]}}");
        assertEquals(2, list.getSize());
        // Index 0 holds the item that was listed second, so the parse reorders the items.
        UserProfile first = list.getItems().get(0);
        assertEquals("张三", first.getNickname());
        // This item has no follow_status, fans_count or post_count, so it reads as not followed
        // with a count of 0.
        assertFalse(first.isFollowed());
        assertEquals(0, first.getFansCount());
        UserProfile second = list.getItems().get(1);
        // A follow_status of "followed" makes isFollowed true.
        assertTrue(second.isFollowed());
        assertEquals(10, second.getFansCount());
        assertEquals(3, second.getPostCount());
    }

    @Test
    public void anErrorReplyGivesAnEmptyList() throws Exception {
        // Code 500 with no data still yields a list object, with size 0.
        assertEquals(0, UserProfileList.parseProfileList("{\"code\":500,\"message\":\"busy\"}").getSize());
    }
}
