/*
 * Runs AdViewModel and UpdateVersionViewModel against the server that Server.start brings up. The
 * first ad load shows nothing and queues a media fetch. The test waits until that WorkManager job
 * succeeds, and a second load then shows the ad from the downloaded file. The update test waits
 * for the first version offer the view model posts and checks its version code and name.
 */
package viewmodel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import androidx.startup.InitializationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import app.ad.AdState;
import cn.melrenia.qjm.AppContext;
import model.AppVersionInfo;
import testsupport.Async;
import testsupport.Server;
import testsupport.TestApp;

/**
 * The splash ad and the update offer as the app gets them from the stand-in server: the first
 * start has no ad media yet and fetches it, the next start shows the ad.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsAndUpdateFromServerTest {

    @Before
    public void setUp() throws Exception {
        Server.start();
        TestApp.reset();
        // Runs the androidx startup initialisers, so WorkManager exists for the prefetch job.
        Robolectric.setupContentProvider(InitializationProvider.class, "cn.melrenia.qjm.androidx-startup");
    }

    /**
     * Each call uses a new AdViewModel. observeForever needs no lifecycle owner; it collects every
     * posted state, and the first one is returned once Async.await sees it.
     */
    private static AdState loadAd() {
        List<AdState> states = new ArrayList<>();
        AdViewModel model = new AdViewModel();
        model.getAdState().observeForever(states::add);
        model.loadAd();
        Async.await(() -> !states.isEmpty());
        return states.get(0);
    }

    @Test
    public void theBootAdIsFetchedOnTheFirstStartAndShownOnTheNext() throws Exception {
        AdState first = loadAd();
        assertNull(first.getAd());
        assertEquals(1, first.getAdList().getItems().size());
        assertEquals(1, first.getAdList().getItems().get(0).getId());

        WorkManager workManager = WorkManager.getInstance(AppContext.getInstance());
        // Waits until the unique job reaches any finished state: succeeded, failed or cancelled.
        // The SUCCEEDED check that follows then turns a failed fetch into an assertion failure
        // instead of a 15 s timeout.
        Async.await(() -> {
            try {
                List<WorkInfo> work = workManager.getWorkInfosForUniqueWork("prefetch_ads_works").get();
                return !work.isEmpty() && work.get(0).getState().isFinished();
            } catch (Exception e) {
                // get() on the work future throws checked exceptions, which a BooleanSupplier
                // cannot declare, so they are rethrown as AssertionError.
                throw new AssertionError(e);
            }
        });
        assertEquals(WorkInfo.State.SUCCEEDED, workManager.getWorkInfosForUniqueWork("prefetch_ads_works").get().get(0).getState());

        AdState next = loadAd();
        assertNotNull(next.getAd());
        assertEquals(1, next.getAd().getId());
        // The cached file must match, byte for byte, ads/boot-1.png under the folder named by the
        // stubserver.data property, or under stubs/server/data when that property is unset.
        assertArrayEquals(Files.readAllBytes(Paths.get(System.getProperty("stubserver.data", "stubs/server/data"), "ads", "boot-1.png")),
                Files.readAllBytes(new File(next.getAd().getLocalPath()).toPath()));
        // With ad 1's media now on the device, no ad is left to fetch.
        assertEquals(0, next.getAdList().getItems().size());
    }

    @Test
    public void theNewerVersionIsOffered() {
        List<AppVersionInfo> offers = new ArrayList<>();
        UpdateVersionViewModel model = new UpdateVersionViewModel();
        model.getUpdateInfoData().observeForever(offers::add);
        model.loadUpdateInfo();
        // Only the first posted offer is checked, so a null offer fails at assertNotNull rather
        // than leaving the wait to run until its timeout.
        Async.await(() -> !offers.isEmpty());
        assertNotNull(offers.get(0));
        assertEquals(280, offers.get(0).getVersionCode());
        assertEquals("4.8.0", offers.get(0).getVersionName());
    }
}
