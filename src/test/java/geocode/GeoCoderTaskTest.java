package geocode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import callback.ResponseCallback;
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
        List<GeoResponse> answers = new ArrayList<>();
        new GeoCoderTask(new GeoCoderTask.LatLonPoint(117.201, 39.139), "web-key").reverseGeocode(new ResponseCallback<GeoResponse>() {
            @Override
            public void onSuccess(boolean fromCache, GeoResponse data) {
                answers.add(data);
            }

            @Override
            public void onError(String message) {
                throw new AssertionError(message);
            }
        });
        Async.await(() -> !answers.isEmpty());
        assertTrue(answers.get(0).isSuccess());
        assertEquals("西城区", answers.get(0).getLocation().getDistrict());
        assertEquals("翠峰街道", answers.get(0).getLocation().getTownship());
        assertTrue(answers.get(0).getLocation().isInTargetArea());
        assertTrue(answers.get(0).getLocation().isValidCity());
        assertEquals(117.201, answers.get(0).getLocation().getLongitude(), 0);
        assertEquals(39.139, answers.get(0).getLocation().getLatitude(), 0);
    }
}
