package cn.melrenia.qjm.clipheadphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import app.user.model.UserInfo;
import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.AppRedirect;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.ui.UserLogin;
import cn.melrenia.qjm.ui.api.UserApi;
import http.HttpCallback;
import org.xutils.http.request.UriRequest;
import testsupport.Async;
import testsupport.Server;
import testsupport.TestApp;

/**
 * The avatar clip screen, opened by a qjm:// link naming it and the picture, for the user the
 * password login saved: the clipped square goes to the server, which keeps it as that user's
 * avatar, and the profile then shows it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClipActivityTest {

    /**
     * The Application returned by reset, used here for its cache folder.
     */
    private AppContext app;

    @Before
    public void setUp() throws Exception {
        Server.start();
        app = TestApp.reset();
    }

    /**
     * AppRedirect turns the link into an intent for the named class and starts it; the test takes
     * that intent back from the application's shadow so it can build the activity itself.
     */
    private Intent openByLink(String link) {
        Robolectric.buildActivity(AppRedirect.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void theClippedPictureBecomesTheUsersAvatar() throws Exception {
        // The login screen is reached through the same redirect as the clip screen, and a finished
        // login screen marks a successful login.
        UserLogin login = Robolectric.buildActivity(UserLogin.class,
                openByLink("qjm://cn.melrenia.qjm/redirect?class=cn.melrenia.qjm.ui.UserLogin")).setup().get();
        ((EditText) login.findViewById(R.id.user_login_name)).setText("13800000005");
        ((EditText) login.findViewById(R.id.user_login_password)).setText("duzhe2026");
        login.findViewById(R.id.btn_login).performClick();
        Async.await(login::isFinishing);

        File picture = new File(app.getCacheDir(), "portrait.jpg");
        // ImageIO writes a real JPEG on the JVM side, and its absolute path goes into the link's
        // path parameter.
        ImageIO.write(new BufferedImage(900, 1200, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        ClipActivity clip = Robolectric.buildActivity(ClipActivity.class, openByLink(
                "qjm://cn.melrenia.qjm/redirect?class=cn.melrenia.qjm.clipheadphoto.ClipActivity&path=" + picture.getAbsolutePath()))
                .setup().get();
        View decor = clip.getWindow().getDecorView();
        // The decor is laid out at 720 by 1280 pixels, the 360dp by 640dp screen times xhdpi's
        // factor of 2, so the clip frame has its size before the clip is pressed: 720 less 2 × 40
        // pixels of margin leaves 640.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        clip.findViewById(R.id.id_action_clip).performClick();
        // Clipping and upload finish off the main thread, so the test waits for the activity to
        // finish before it checks RESULT_OK.
        Async.await(clip::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());

        // the profile as the app reads it, for the logged-in user
        List<UserInfo> profile = new ArrayList<>();
        // The profile is read through the app's own UserApi, so the request goes out with the
        // session the login stored; an error fails the test from inside the callback.
        new UserApi().getUserInfo(new HttpCallback<UserInfo>() {
            @Override
            public void onSucc(UserInfo result, UriRequest request) {
                profile.add(result);
            }

            @Override
            public void onErr(String message) {
                throw new AssertionError(message);
            }
        });
        Async.await(() -> !profile.isEmpty());
        String avatar = profile.get(0).getAvatar();
        assertTrue(avatar, avatar.startsWith("https://www.api.example/uploads/"));
        // The avatar is fetched with plain java.net and decoded with ImageIO to check the size
        // that was stored.
        try (InputStream in = new URL(avatar).openStream()) {
            BufferedImage stored = ImageIO.read(in);
            // the square frame: the screen's width less 20dp each side
            assertEquals(640, stored.getWidth());
            assertEquals(640, stored.getHeight());
        }
    }
}
