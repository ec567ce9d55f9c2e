/*
 * Checks AdList parsing against JSON whose times are set relative to now, so the ads' windows hold
 * on whatever day the test runs. It covers which ads the parse keeps, which ads a space lists and
 * in what order, the target built from the jump URL, and that an error code gives null.
 */
package app.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;

import app.config.FragmentType;
import cn.melrenia.qjm.common.CommonTextUtils;

@RunWith(RobolectricTestRunner.class)
public class AdListTest {

    /**
     * The long literal makes days times 24 a long, so the millisecond offset cannot overflow int.
     */
    private static String at(int days) {
        return CommonTextUtils.DATE_TIME_FORMAT.format(new Date(System.currentTimeMillis() + days * 24L * 3600 * 1000));
    }

    private static String ad(int id, String space, String status, int startDays, int endDays) {
        return "{\"id\":" + id + ",\"status\":\"" + status + "\",\"billing_mode\":\"duration\",\"space\":\"" + space
                + "\",\"type\":\"image\",\"start_time\":\"" + at(startDays) + "\",\"end_time\":\"" + at(endDays)
                + "\",\"update_time\":\"" + at(-1) + "\",\"hit_action\":\"yes\",\"jump_url\":\"https://h5.portal.example/a/" + id
                + "\",\"resource_url\":\"https://img.photo-cdn.example/ad" + id + ".jpg\"}";
    }

    @Test
    public void adsOfASpaceAreTheStartedOnesWithinTheirWindow() throws Exception {
        // Ads 1 and 3 are live boot ads, 2 is live on the main space, 4 starts in two days, 5 is a
        // draft and 6 ended yesterday.
        AdList list = AdList.parseList("{\"code\":0,\"data\":[" + ad(1, "boot", "publish", -2, 3) + "," + ad(2, "main", "publish", -1, 3)
                + "," + ad(3, "boot", "publish", -5, 3) + "," + ad(4, "boot", "publish", 2, 6) + "," + ad(5, "boot", "draft", -1, 3)
                + "," + ad(6, "boot", "publish", -9, -1) + "]}");
        // the draft and the expired ad are dropped when parsed
        assertEquals(4, list.getSize());

        List<AdInfo> boot = list.getAdsForSpace(AdInfo.AdSpace.BOOT);
        // Ad 4 survives the parse but is not listed for the space because its start is two days
        // ahead, which leaves ads 3 and 1.
        assertEquals(2, boot.size());
        assertEquals(3, boot.get(0).getId());
        assertEquals(1, boot.get(1).getId());
        assertEquals(FragmentType.ACTIVITY, boot.get(0).getSource().getType());
        assertEquals("https://h5.portal.example/a/3", boot.get(0).getSource().getParams().get("url"));

        // Within 0 days gives the three started ads; within 3 days also takes ad 4, which starts
        // in two.
        assertEquals(3, list.getAdsWithinDays(0).size());
        assertEquals(4, list.getAdsWithinDays(3).size());
    }

    @Test
    public void anErrorReplyGivesNoList() throws Exception {
        assertNull(AdList.parseList("{\"code\":500,\"message\":\"busy\"}"));
    }
}
