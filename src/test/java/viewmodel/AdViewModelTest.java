/*
 * Checks AdViewModel.chooseAd, which turns a parsed ad list into an AdState. The ad to show is the
 * first boot-space ad whose media file is already in the cache folder. The state's list keeps the
 * other boot ads, whose media still has to be fetched, and ads of other spaces are left out. The
 * second test reads the unique WorkManager job prefetch_ads_works to see that the fetch is queued
 * at once when nothing can be shown.
 */
package viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import androidx.startup.InitializationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import app.ad.AdInfo;
import app.ad.AdList;
import app.ad.AdState;
import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.common.StorageUtils;
import testsupport.TestApp;

/**
 * Which boot ad the splash shows (the first whose media is on the device) and which ads' media
 * is fetched for a later start.
 */
@RunWith(RobolectricTestRunner.class)
public class AdViewModelTest {

    @Before
    public void setUp() throws Exception {
        // Points the app's singletons and MMKV at this test's Application, so StorageUtils
        // resolves cache folders under its files.
        TestApp.reset();
        // Runs the androidx startup provider under the app's authority so the initialisers it
        // declares run, letting WorkManager.getInstance be used in the second test.
        Robolectric.setupContentProvider(InitializationProvider.class, "cn.melrenia.qjm.androidx-startup");
    }

    /**
     * Builds one published ad's JSON. The id also sets start_time's day and the media name, and a
     * video gets .mp4 while any other type gets .png; for example, ad(1, "video", "boot") starts
     * on 2020-01-01 and points at ads/1.mp4. An id of 10 or more would give an invalid day such as
     * "2020-01-010", so ids stay at one digit.
     */
    private static String ad(int id, String type, String space) {
        return "{\"status\":\"publish\",\"billing_mode\":\"duration\",\"end_time\":\"2099-01-01 00:00:00\","
                + "\"start_time\":\"2020-01-0" + id + " 00:00:00\",\"id\":" + id + ",\"space\":\"" + space + "\","
                + "\"type\":\"" + type + "\",\"update_time\":\"2026-12-01 08:00:00\","
                + "\"resource_url\":\"https://img.photo-cdn.example/ads/" + id + (type.equals("video") ? ".mp4" : ".png") + "\"}";
    }

    /**
     * Wraps the ads in a successful reply with code 0, the form AdList.parseList takes.
     */
    private static AdList list(String... ads) throws Exception {
        return AdList.parseList("{\"code\":0,\"data\":[" + String.join(",", ads) + "]}");
    }

    @Test
    public void theFirstBootAdWithItsMediaIsShownAndTheOthersAreFetched() throws Exception {
        // Parsing ad 2 alone gives the media folder and file name, so the PNG written next lands
        // where chooseAd looks for ad 2's media.
        AdInfo fetched = AdInfo.fromJson(ad(2, "image", "boot"));
        File media = new File(StorageUtils.getCacheDirectory(fetched.getMediaPath()), fetched.getFileName());
        try (FileOutputStream out = new FileOutputStream(media)) {
            Bitmap.createBitmap(9, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // Ad 1 comes first but has no media, so ad 2 is shown. Ad 3 is in the main space and
        // appears in neither place.
        AdState state = new AdViewModel().chooseAd(list(ad(1, "video", "boot"), ad(2, "image", "boot"), ad(3, "image", "main")));

        assertEquals(2, state.getAd().getId());
        assertEquals(1, state.getAdList().getItems().size());
        assertEquals(1, state.getAdList().getItems().get(0).getId());
    }

    @Test
    public void withNoAdToShowTheMediaFetchStartsAtOnce() throws Exception {
        // No media exists for ad 4, so nothing is shown and its fetch has to be queued straight
        // away.
        AdState state = new AdViewModel().chooseAd(list(ad(4, "image", "boot")));

        assertNull(state.getAd());
        assertEquals(1, state.getAdList().getItems().size());
        List<WorkInfo> work = WorkManager.getInstance(AppContext.getInstance())
                .getWorkInfosForUniqueWork("prefetch_ads_works").get();
        assertEquals(1, work.size());
    }
}
