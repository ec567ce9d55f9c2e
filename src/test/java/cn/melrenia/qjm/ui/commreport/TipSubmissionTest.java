/*
 * Drives the news-tip screen from start to finish under Robolectric. setUp starts the test server,
 * resets the app and reports a connected Wi-Fi network. The test fakes the editor page finishing
 * its load, hands back one picture from the album picker and feeds the editor's HTML in through
 * the callback URL. It then taps send and waits until the server's list of reports grows and the
 * success dialog shows. Last, it checks the stored tip and downloads the picture from the URL in
 * its content to compare bytes. submitted() reads that list by reflection through the system class
 * loader rather than the test's own loader.
 */
package cn.melrenia.qjm.ui.commreport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.albums.MainActivity;
import np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog;
import testsupport.Async;
import testsupport.Server;
import testsupport.TestApp;

/**
 * A guest sends a news tip: picks a picture, writes text and sends; the server stores the picture
 * under a URL it serves and keeps the tip, whose HTML points at that URL; the screen says so.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TipSubmissionTest {

    /**
     * The application TestApp.reset() hands back; the test uses it for its cache directory and its
     * connectivity service.
     */
    private AppContext app;

    @Before
    public void setUp() throws Exception {
        Server.start();
        app = TestApp.reset();
        // A connected Wi-Fi network of subtype 0, so code that asks ConnectivityManager for the
        // active network finds one that is up.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
    }

    @Test
    public void aGuestSendsATipWithAPicture() throws Exception {
        // setup() runs create, start and resume, so the layout's views exist when they are looked
        // up.
        CommUserReportActivity report = Robolectric.buildActivity(CommUserReportActivity.class).setup().get();
        HtmlRichEditor editor = report.findViewById(R.id.news_content);
        // The shadow returns the client the screen installed on the editor, so the test can call
        // its page callbacks directly without loading a real page.
        WebViewClient page = shadowOf((WebView) editor).getWebViewClient();
        // the editor's page has loaded
        page.onPageFinished(editor, "file:///android_asset/editor.html");
        // Moves the main looper's clock on by 200 ms so that tasks posted with a delay after the
        // page finished get to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        // the picture the album picker hands back
        File picture = new File(app.getCacheDir(), "street.jpg");
        // A real 40×30 JPEG on disk, so the bytes served back later can be compared with this
        // file.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        editor.requestFocus();
        report.findViewById(R.id.btn_select_images).performClick();
        // The click must have started the album picker for a result; the intent taken here lets
        // the result be routed back to that request.
        Intent pick = shadowOf(report).getNextStartedActivityForResult().intent;
        assertEquals(MainActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(picture.getAbsolutePath());
        // Request code 1 with a "selectItems" list holding the single path; receiveResult delivers
        // it to the screen's result handler.
        shadowOf(report).receiveResult(pick, 1, new Intent().putStringArrayListExtra("selectItems", chosen));
        // Polls until the editor has been asked to run JavaScript whose text contains an img tag,
        // which shows the picture was inserted.
        Async.await(() -> String.valueOf(shadowOf((WebView) editor).getLastEvaluatedJavascript()).contains("<img"));

        // what the editor page's script reports (URI-encoded) once the text is written after the inserted picture
        String script = shadowOf((WebView) editor).getLastEvaluatedJavascript();
        // The last script has the form fn(arg). The text between the first '(' and the last ')' is
        // wrapped in brackets and parsed as a JSON array, which turns the quoted argument back
        // into a plain string: f("<img src=\"a\">") yields <img src="a">.
        String inserted = new JSONArray("[" + script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')) + "]").getString(0);
        Matcher img = Pattern.compile("<img[^>]*>").matcher(inserted);
        assertTrue(inserted, img.find());
        String html = "路口的信号灯坏了<br>" + img.group();
        // URLEncoder writes spaces as '+', so each '+' becomes %20, which URI-style decoding turns
        // back into a space. The screen's client then receives the HTML as if the page's script
        // had navigated to a re-callback URL.
        page.shouldOverrideUrlLoading(editor, "re-callback://" + URLEncoder.encode(html, "UTF-8").replace("+", "%20"));

        // The count is taken before sending, so the wait below can tell the new report from ones
        // the server already holds.
        int before = submitted().size();
        // xUtils drops a tap on a bound view within 300 ms (wall clock) of the one before as a double tap
        Thread.sleep(300);
        report.findViewById(R.id.btn_send).performClick();
        // Both must hold: the server has received another report, and the newest dialog carries
        // the success title.
        Async.await(() -> submitted().size() > before
                && "发送成功".equals(((AwesomeAlertDialog) ShadowDialog.getLatestDialog()).getTitleText()));

        // Index before is the first report added after the count was taken.
        Map<String, Object> tip = submitted().get(before);
        assertEquals("www.media-portal.example", tip.get("site"));
        // No one is signed in, so the tip carries user id 0.
        assertEquals(0L, ((Number) tip.get("userid")).longValue());
        String content = (String) tip.get("content");
        assertTrue(content, content.contains("路口的信号灯坏了"));
        Matcher url = Pattern.compile("src=\"(http://file\\.media-portal\\.example/uploads/[^\"]+\\.jpg)\"").matcher(content);
        assertTrue(content, url.find());
        // Opens the URL for real; equal bytes mean the server stored the picture unchanged and
        // serves it at that address.
        try (InputStream in = new URL(url.group(1)).openStream()) {
            assertArrayEquals(Files.readAllBytes(picture.toPath()), in.readAllBytes());
        }
        // The send button must be usable again once the send has finished.
        assertTrue(report.findViewById(R.id.btn_send).isEnabled());
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> submitted() {
        try {
            // submittedReports is static, so it is invoked with a null receiver.
            return (List<Map<String, Object>>) ClassLoader.getSystemClassLoader().loadClass("stubserver.StandInServer")
                    .getMethod("submittedReports").invoke(null);
        } catch (ReflectiveOperationException e) {
            // Wrapped in an unchecked exception so the lambdas passed to Async.await can call this
            // method.
            throw new IllegalStateException(e);
        }
    }
}
