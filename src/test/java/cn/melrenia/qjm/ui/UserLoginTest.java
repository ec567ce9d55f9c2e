package cn.melrenia.qjm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.AppRedirect;
import cn.melrenia.qjm.R;
import testsupport.Async;
import testsupport.Server;
import testsupport.TestApp;

/**
 * The password login, opened by a qjm:// link naming it: a reporter's login opens the reporter's
 * article screen, an ordinary user's just closes the login, a wrong password shows the server's
 * message and an empty field the screen's own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class, qualifiers = "w360dp-h640dp-xhdpi")
public class UserLoginTest {

    @Before
    public void setUp() throws Exception {
        Server.start();
        // Clears app state between tests, so a login from one test does not carry over into the
        // hasLoginUser check of another.
        TestApp.reset();
    }

    /** The login screen as the link opens it, with the account and password typed and sent. */
    static UserLogin logIn(String account, String password) {
        Robolectric.buildActivity(AppRedirect.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("qjm://cn.melrenia.qjm/redirect?class=cn.melrenia.qjm.ui.UserLogin"))).setup();
        // AppRedirect starts the login screen, and the intent it started is recorded on the
        // application's shadow and taken from there.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        UserLogin login = Robolectric.buildActivity(UserLogin.class, open).setup().get();
        ((EditText) login.findViewById(R.id.user_login_name)).setText(account);
        ((EditText) login.findViewById(R.id.user_login_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void aReportersLoginOpensTheReporterScreen() {
        UserLogin login = logIn("13800000002", "jiaotong2026");
        // The screen finishes only once the server has accepted the login, so the test waits for
        // that.
        Async.await(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ReporterReport.class.getName(), next.getComponent().getClassName());
        // the reporter screen finds the logged-in user and stays open
        ReporterReport report = Robolectric.buildActivity(ReporterReport.class, next).setup().get();
        assertFalse(report.isFinishing());
        // The reporter screen stays open only when a logged-in user is present; id 2 matches the
        // account that logged in.
        assertEquals(2, AppContext.getInstance().getCurrentUserInfo().getId());
    }

    @Test
    public void anOrdinaryUsersLoginJustCloses() {
        UserLogin login = logIn("13800000004", "jianzhi2026");
        Async.await(login::isFinishing);
        // No screen was started after an ordinary user's login; the stored nickname shows the user
        // was still saved.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("剪纸阿姨", AppContext.getInstance().getCurrentUserInfo().getNickname());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        UserLogin login = logIn("13800000002", "jiaotong");
        Async.await(() -> "登录失败：账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(AppContext.getInstance().hasLoginUser());
    }

    @Test
    public void aRefusalAfterBackLeavesTheWaitDialogClosed() {
        UserLogin login = logIn("13800000002", "jiaotong");
        Dialog wait = ShadowDialog.getLatestDialog();
        // Back is pressed while the request is still pending; this finishes the login screen
        // before the refusal arrives.
        wait.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(login.isFinishing());
        Async.await(() -> "登录失败：账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // When the late refusal is shown, the dialog must not be showing again.
        assertFalse(wait.isShowing());
    }

    @Test
    public void anEmptyPasswordIsAskedForAndNotSent() {
        UserLogin login = logIn("13800000002", "");
        // Checked without waiting: the empty-field message comes from the screen itself, before
        // any request is sent.
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }
}
