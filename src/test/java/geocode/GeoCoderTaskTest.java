/*
 * Checks that GeoCoderTask turns a longitude/latitude point into a located address by asking the
 * server that Server.start brings up. Async.answer starts reverseGeocode with its own callback and
 * runs the main looper until the answer arrives, so an error callback or 15 s without an answer
 * fails the test.
 */
package geocode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.melrenia.qjm.AppContext;
import geo.location.GeoResponse;
import testsupport.Async;
import testsupport.Server;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
public class GeoCoderTaskTest {

    @Before
    public void startServer() {
        Server.start();
    }

    @Test
    public void pointIsTurnedIntoTheNearestAddress() {
        // The point is given longitude first (117.201) and latitude second (39.139), as the
        // getLongitude and getLatitude checks below confirm.
        GeoResponse answer = Async.answer(new GeoCoderTask(new GeoCoderTask.LatLonPoint(117.201, 39.139), "web-key")::reverseGeocode);
        assertTrue(answer.isSuccess());
        assertEquals("西城区", answer.getLocation().getDistrict());
        assertEquals("翠峰街道", answer.getLocation().getTownship());
        assertTrue(answer.getLocation().isInTargetArea());
        assertTrue(answer.getLocation().isValidCity());
        // A delta of 0 demands exactly the doubles that were passed in, so the answer must carry
        // the point unchanged.
        assertEquals(117.201, answer.getLocation().getLongitude(), 0);
        assertEquals(39.139, answer.getLocation().getLatitude(), 0);
    }
}
