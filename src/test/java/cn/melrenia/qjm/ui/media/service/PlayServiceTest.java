/*
 * Creates PlayService with Robolectric, loads notification artwork from the test server's image
 * and waits until it is set, then destroys the service. The test checks the bitmap taken before
 * destroy has not been recycled.
 */
package cn.melrenia.qjm.ui.media.service;

import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import testsupport.Async;
import testsupport.Server;

/**
 * The playlist service's notification artwork, loaded through Glide (the service's playing:
 * MediaScreensTest).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayServiceTest {

    @Before
    public void setUp() {
        Server.start();
    }

    @Test
    public void destroyingTheServiceLeavesTheArtworkToGlidesPool() {
        ServiceController<PlayService> controller = Robolectric.buildService(PlayService.class).create();
        PlayService service = controller.get();
        service.loadArtwork("http://img.photo-cdn.example/live/21.png");
        Async.await(() -> service.getLargeNotificationImage() != null);
        Bitmap artwork = service.getLargeNotificationImage();
        // Runs onDestroy; the artwork bitmap is held by the test, so its recycled state can still
        // be read afterwards.
        controller.destroy();
        assertFalse(artwork.isRecycled());
    }
}
