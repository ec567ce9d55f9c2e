/*
 * Runs the ad media prefetch job through WorkManager and checks where its output lands. One
 * request downloads a file into a folder under the cache directory and reports that file's path as
 * its success output. An empty batch leaves no work under the unique name. WorkManager must be
 * started by the startup provider in setUp before any request is enqueued.
 */
package cn.melrenia.qjm.arch.work.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.startup.InitializationProvider;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;
import java.util.List;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.common.StorageUtils;
import testsupport.Async;
import testsupport.Server;
import testsupport.TestApp;

/**
 * The splash's prefetch of ad media: WorkManager runs the job, which saves the file where the
 * ad looks for it on the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class PrefetchAdsMediaDownloadJobTest {

    @Before
    public void setUp() throws Exception {
        Server.start();
        TestApp.reset();
        // A device creates the manifest's providers at start; Robolectric only when one is asked
        // for. androidx.startup's provider starts WorkManager.
        Robolectric.setupContentProvider(InitializationProvider.class, "cn.melrenia.qjm.androidx-startup");
    }

    @Test
    public void mediaIsDownloadedIntoTheAdsCacheFolder() throws Exception {
        AppContext app = AppContext.getInstance();
        // The input names the URL, the sub-folder and the file name; the test checks only that
        // bytes were saved, so any URL the test server answers will do.
        Data input = new Data.Builder()
                .putString(PrefetchAdsMediaDownloadJob.KEY_PREFETCH_URL, "https://menu.example/app_config/menu/android_menu.php?version=0&channel=fy")
                .putString(PrefetchAdsMediaDownloadJob.KEY_PREFETCH_DIRNAME, "ads_media/1_9")
                .putString(PrefetchAdsMediaDownloadJob.KEY_PREFETCH_FILENAME, "menu.json")
                .build();
        // The cast gives the OneTimeWorkRequest type that enqueueWork takes in its list.
        OneTimeWorkRequest request = (OneTimeWorkRequest) PrefetchAdsMediaDownloadJob.buildRequest(input, "ad_9", null);
        PrefetchAdsMediaDownloadJob.enqueueWork(app, Collections.singletonList(request));

        WorkManager workManager = WorkManager.getInstance(app);
        // The work runs on WorkManager's own threads, so the test polls until the state is
        // finished; the catch wraps the checked exceptions that get() throws.
        Async.await(() -> {
            try {
                return workManager.getWorkInfoById(request.getId()).get().getState().isFinished();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        WorkInfo info = workManager.getWorkInfoById(request.getId()).get();
        assertEquals(WorkInfo.State.SUCCEEDED, info.getState());
        File file = new File(StorageUtils.getCacheDirectory("ads_media/1_9"), "menu.json");
        // The success output holds, under KEY_PREFETCH_OK, the absolute path of the saved file,
        // the same path the test builds from the folder and name it gave as input.
        assertEquals(file.getAbsolutePath(), info.getOutputData().getString(PrefetchAdsMediaDownloadJob.KEY_PREFETCH_OK));
        assertTrue(file.length() > 0);
    }

    @Test
    public void anEmptyBatchEnqueuesNothing() throws Exception {
        AppContext app = AppContext.getInstance();
        // Only an empty list is enqueued; afterwards a lookup of the unique name
        // prefetch_ads_works finds no work at all.
        PrefetchAdsMediaDownloadJob.enqueueWork(app, Collections.<OneTimeWorkRequest>emptyList());
        List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork("prefetch_ads_works").get();
        assertTrue(infos.isEmpty());
    }
}
