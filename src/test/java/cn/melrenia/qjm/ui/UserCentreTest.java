/*
 * Drives the user centre through taps on real views against the test server. Each test logs in its
 * own phone number through the SMS-code sheet, so an account changed or deleted by one test is
 * never the one another test logs in with. Most tests then open the editor screen and one of its
 * bottom sheets, enter a bad value, then a good one, and check the toast, the profile read back
 * from the server and the on-screen text. The helpers share one pattern: tap, then poll with
 * Async.await until the asynchronous result shows. The AppContext singleton is shared, so setUp
 * resets it and tearDown clears the session.
 */
package cn.melrenia.qjm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import app.submit.AccountViewModel;
import app.user.model.UserInfo;
import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.common.IdentityUtils;
import cn.melrenia.qjm.compotent.MyBottomTabLayout;
import cn.melrenia.qjm.ui.fragment.bottomsheet.user.edit.UserInfoEditFragment;
import testsupport.Async;
import testsupport.Server;
import testsupport.TestApp;

/**
 * The user centre as the launcher shortcut opens it, logged in through the SMS-code login sheet
 * against the server stand-in: the profile with its counts, the profile editor and each of its
 * sheets, and the home screen's last bottom tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserCentreTest {

    /**
     * The application singleton returned by TestApp.reset; tearDown uses it to drop the logged-in
     * user.
     */
    private AppContext app;
    /**
     * Built fresh in each setUp; logIn and openEditor tap its views and read the Intents it
     * starts.
     */
    private UserCenter centre;

    @Before
    public void setUp() throws Exception {
        Server.start();
        app = TestApp.reset();
        // The centre is built after the reset, so it opens logged out, which the first test checks
        // through the name "未登录".
        centre = Robolectric.buildActivity(UserCenter.class).setup().get();
    }

    /** The published session is static: leave none behind (as MainTest does). */
    @After
    public void tearDown() {
        app.logout();
        // Setting the live value to null as well leaves the shared user LiveData empty for the
        // next test, whatever logout itself publishes.
        app.getUserLiveData().setValue(null);
    }

    /**
     * findViewById returns null for an id missing from root, and setText on that null throws
     * before anything is typed.
     */
    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /**
     * A tap, a moment after the one before: xUtils drops a tap on a bound view within 300 ms (wall
     * clock) of the one before as a double tap.
     */
    private static void tap(View root, int id) {
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            // An interrupted sleep fails the test instead of tapping early, which would be dropped
            // as a double tap.
            throw new AssertionError(e);
        }
        root.findViewById(id).performClick();
        Async.await(() -> true);
    }

    private static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The code the server sends after a tap on a sheet's get-code button. */
    private static String codeSentAfter(View sheet, int button, String phone) {
        // Any code already sent to this phone, for example at login, is remembered so the wait
        // ends only on a newer one. If login recorded code A, the wait returns only once a
        // different code B is recorded.
        String before = Server.sentCode(phone);
        tap(sheet, button);
        Async.await(() -> Server.sentCode(phone) != null && !Server.sentCode(phone).equals(before));
        return Server.sentCode(phone);
    }

    static View sheet(FragmentManager manager, String tag) {
        // The sheet is committed asynchronously, and requireView throws until its view exists, so
        // the wait needs both the fragment and its view.
        Async.await(() -> manager.findFragmentByTag(tag) != null && manager.findFragmentByTag(tag).getView() != null);
        return manager.findFragmentByTag(tag).requireView();
    }

    /** Logs in from the user centre's login button through the SMS-code sheet. */
    private void logIn(String phone) {
        // Passing the content view as root lets findViewById search the whole screen for the login
        // button.
        tap(centre.findViewById(android.R.id.content), R.id.user_center_login);
        logInOnSheet(sheet(centre.getSupportFragmentManager(), "userlogin_dialog_fragment"), phone);
    }

    /** Types the phone and the code the server sends into the open login sheet, and logs in. */
    static void logInOnSheet(View login, String phone) {
        // The method is static, so it reads the singleton instead of the test's field and other
        // tests in the package can call it with any open login sheet.
        AppContext app = AppContext.getInstance();
        type(login, R.id.tv_phonenumber, phone);
        String code = codeSentAfter(login, R.id.btn_getVerifyCode, phone);
        type(login, R.id.tv_verifyCode, code);
        ((TextView) login.findViewById(R.id.chk_agreement)).performClick();
        tap(login, R.id.btn_login);
        // the user is saved again once the six counts are loaded onto it (shares come last)
        Async.await(() -> app.getCurrentUserInfo() != null && app.getCurrentUserInfo().isSuccess()
                && !app.getCurrentUserInfo().getUploadLevel().isEmpty());
    }

    /** Taps the user centre's edit button and shows the screen it starts. */
    private Activity openEditor() {
        tap(centre.findViewById(android.R.id.content), R.id.user_center_edit);
        // Robolectric only records the start, so the host is built here from that same Intent, and
        // its extras choose the editor fragment.
        Intent started = shadowOf(centre).getNextStartedActivity();
        assertEquals(DefaultFragmentActivity.class.getName(), started.getComponent().getClassName());
        Activity host = Robolectric.buildActivity(DefaultFragmentActivity.class, started).setup().get();
        Async.await(() -> true);
        return host;
    }

    private static Fragment editor(Activity host) {
        // Returns null until the host has added the editor fragment under its class name plus
        // "_tag".
        return ((DefaultFragmentActivity) host).getSupportFragmentManager()
                .findFragmentByTag(UserInfoEditFragment.class.getName() + "_tag");
    }

    /** Opens one of the editor's sheets by tapping its row. */
    private static View openSheet(Activity host, int row, String tag) {
        Fragment editor = editor(host);
        tap(editor.requireView(), row);
        // The editor's sheets are shown from the fragment, so they live in its child fragment
        // manager, not the activity's.
        return sheet(editor.getChildFragmentManager(), tag);
    }

    /** The profile as the server has it now, read by the app's own request. */
    private static UserInfo serverProfile() {
        AccountViewModel account = new AccountViewModel();
        List<UserInfo> infos = new ArrayList<>();
        // observeForever collects every value the view model publishes; the first one is taken as
        // the server's answer.
        account.userInfoLiveData.observeForever(infos::add);
        account.loadUserInfo(false);
        Async.await(() -> !infos.isEmpty());
        return infos.get(0);
    }

    private static void awaitToast(String text) {
        // showedToast matches any toast shown so far, not only the latest, so a later toast cannot
        // hide this one.
        Async.await(() -> ShadowToast.showedToast(text));
    }

    private static boolean closed(Activity host, String tag) {
        Fragment sheet = editor(host).getChildFragmentManager().findFragmentByTag(tag);
        // A sheet counts as closed when it has been removed or its dialog has been dismissed,
        // because a dismissed DialogFragment has no dialog.
        return sheet == null || ((DialogFragment) sheet).getDialog() == null;
    }

    @Test
    public void loggedInCentreShowsTheProfileWithItsCountsAndOpensTheEditor() {
        assertEquals("未登录", ((TextView) centre.findViewById(R.id.user_center_name)).getText().toString());
        logIn("13800000001");

        // The name and counts come from the server's data for 13800000001, loaded during logIn.
        assertEquals("城市观察", ((TextView) centre.findViewById(R.id.user_center_name)).getText().toString());
        assertEquals(View.GONE, centre.findViewById(R.id.user_center_login).getVisibility());
        // counted by the server from its posts and follows
        assertEquals("5\n发帖", ((TextView) centre.findViewById(R.id.user_center_posts)).getText().toString());
        assertEquals("3\n关注", ((TextView) centre.findViewById(R.id.user_center_follows)).getText().toString());
        assertEquals("4\n粉丝", ((TextView) centre.findViewById(R.id.user_center_fans)).getText().toString());
        assertEquals("51\n获赞", ((TextView) centre.findViewById(R.id.user_center_likes)).getText().toString());
        assertEquals("1870\n浏览", ((TextView) centre.findViewById(R.id.user_center_views)).getText().toString());
        assertEquals("10\n分享", ((TextView) centre.findViewById(R.id.user_center_shares)).getText().toString());

        View editor = editor(openEditor()).requireView();
        assertEquals("城市观察", ((TextView) editor.findViewById(R.id.tv_nickname)).getText().toString());
        // The editor shows the same profile: the nickname and the login phone number.
        assertEquals("13800000001", ((TextView) editor.findViewById(R.id.tv_phone_desc)).getText().toString());
    }

    @Test
    public void emailSheetRefusesAMalformedAddressThenChangesIt() {
        String phone = "13612340001";
        logIn(phone);
        Activity host = openEditor();
        String tag = "user_info_edit_email_fragment";
        View sheet = openSheet(host, R.id.btn_change_email, tag);
        // The code is filled in first, so the first OK tap can fail only on the address.
        type(sheet, R.id.tv_verifyCode, codeSentAfter(sheet, R.id.btn_getVerifyCode, phone));

        type(sheet, R.id.tv_email, "walker@");
        tap(sheet, R.id.btn_ok);
        // The toast is read without waiting, so this refusal happens on the tap itself, before any
        // server reply.
        assertEquals("请正确输入您新的电子邮件地址.", latestToast());

        type(sheet, R.id.tv_email, "walker@example.com");
        tap(sheet, R.id.btn_ok);
        awaitToast("更新成功");
        // The sheet is waited out before reading back, so both the server's profile and the editor
        // row show the saved address.
        Async.await(() -> closed(host, tag));
        assertEquals("walker@example.com", serverProfile().getEmail());
        assertEquals("walker@example.com",
                ((TextView) editor(host).requireView().findViewById(R.id.tv_email_desc)).getText().toString());
    }

    @Test
    public void passwordSheetRefusesAShortCodeThenSetsThePassword() throws Exception {
        String phone = "13612340002";
        logIn(phone);
        Activity host = openEditor();
        String tag = "user_info_edit_password_fragment";
        View sheet = openSheet(host, R.id.btn_change_password, tag);
        String code = codeSentAfter(sheet, R.id.btn_getVerifyCode, phone);
        type(sheet, R.id.tv_password, "walk2026");
        type(sheet, R.id.tv_confirmPassword, "walk2026");

        // Only 4 of the code's 6 digits are entered, so the length check refuses it at once.
        type(sheet, R.id.tv_verifyCode, code.substring(0, 4));
        tap(sheet, R.id.btn_ok);
        assertEquals("请输入6位短信验证码.", latestToast());

        type(sheet, R.id.tv_verifyCode, code);
        tap(sheet, R.id.btn_ok);
        // the server's answer: it checked the code and the confirmation
        awaitToast("更新成功");
        Async.await(() -> closed(host, tag));
        // read back: the server's password login takes the new password
        assertTrue(AppContext.getInstance().login(phone, IdentityUtils.encode("walk2026")).getResult().isSuccess());
    }

    @Test
    public void phoneSheetRefusesAShortCodeThenMovesTheAccountToTheNewNumber() {
        String phone = "13612340003";
        String newPhone = "13612340033";
        logIn(phone);
        Activity host = openEditor();
        String tag = "user_info_edit_phone_fragment";
        View sheet = openSheet(host, R.id.btn_change_phone, tag);
        // Codes are sent to both the old number and the new one before OK is tapped; each has its
        // own get-code button.
        String oldCode = codeSentAfter(sheet, R.id.btn_getVerifyCode, phone);
        type(sheet, R.id.tv_newPhone, newPhone);
        String newCode = codeSentAfter(sheet, R.id.btn_getNewVerifyCode, newPhone);
        type(sheet, R.id.tv_newPhoneVerifyCode, newCode);

        // Five digits fail the six-digit check on the old number's code, while the new number's
        // code is already valid.
        type(sheet, R.id.tv_verifyCode, "12345");
        tap(sheet, R.id.btn_ok);
        assertEquals("请输入6位数的旧手机短信验证码.", latestToast());

        type(sheet, R.id.tv_verifyCode, oldCode);
        tap(sheet, R.id.btn_ok);
        awaitToast("更新成功");
        Async.await(() -> closed(host, tag));
        // The account on the server is now the new number, and the editor's phone row shows it
        // too.
        assertEquals(newPhone, serverProfile().getAccount());
        assertEquals(newPhone,
                ((TextView) editor(host).requireView().findViewById(R.id.tv_phone_desc)).getText().toString());
    }

    @Test
    public void introductionSheetRefusesTooLongATextThenSavesIt() {
        logIn("13612340004");
        Activity host = openEditor();
        View sheet = openSheet(host, R.id.btn_change_introduce, "user_info_edit_introduce_fragment");

        // 201 copies of one character are refused; the accepted text below is 6 characters.
        type(sheet, R.id.tv_introduce, String.join("", Collections.nCopies(201, "长")));
        tap(sheet, R.id.btn_ok);
        assertEquals("您输入的内容过多,请按规定修改.", latestToast());

        type(sheet, R.id.tv_introduce, "清晨沿江散步");
        tap(sheet, R.id.btn_ok);
        awaitToast("更新成功");
        assertEquals("清晨沿江散步", serverProfile().getIntroduction());
        // The signed-in user held by the app is updated too, with no new login.
        assertEquals("清晨沿江散步", app.getCurrentUserInfo().getIntroduction());
    }

    @Test
    public void avatarIsPickedCroppedUploadedAndSavedToTheProfile() throws Exception {
        logIn("13612340005");
        Activity host = openEditor();
        tap(editor(host).requireView(), R.id.btn_change_avatar);
        // The avatar row opens a menu dialog, and its change button starts the picker for a
        // result.
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.btn_menu_change).performClick();

        // the picker hands back a photo
        File photo = new File(app.getCacheDir(), "portrait.jpg");
        // A 120 by 90 picture is not square, so the square stored image checked at the end shows
        // the crop took effect.
        ImageIO.write(new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        ArrayList<String> chosen = new ArrayList<>(Collections.singletonList(photo.getPath()));
        // The picked path comes back the way the picker returns it, as the string list extra
        // "select_result".
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));

        // the crop screen: confirm the square it shows
        Intent cropIntent = shadowOf(host).getNextStartedActivityForResult().intent;
        // The crop screen is built from the Intent the host started, and its confirm button is
        // found by its label text.
        Activity crop = Robolectric.buildActivity(com.yalantis.ucrop.UCropActivity.class, cropIntent).setup().get();
        View ok = findText(crop.getWindow().getDecorView(), crop.getString(android.R.string.ok));
        ok.performClick();
        // The crop screen's own result code and Intent are handed back to the host, as the system
        // would on return.
        shadowOf(host).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        awaitToast("头像更新成功");
        String avatar = app.getCurrentUserInfo().getAvatar();
        // The avatar must point at the server's upload area; the profile read back must hold the
        // same address.
        assertTrue(avatar, avatar.startsWith("https://h5.portal.example/uploads/"));
        assertEquals(avatar, serverProfile().getAvatar());
        try (InputStream in = new URL(avatar).openStream()) {
            BufferedImage stored = ImageIO.read(in);
            // Equal width and height show that the 120 by 90 picture was stored as the square
            // crop.
            assertEquals(stored.getWidth(), stored.getHeight());
        }
    }

    /**
     * Searches depth first and returns the first view whose text matches, in child order, or null
     * if none does. contentEquals also matches styled text.
     */
    static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void accountIsDeletedAfterItsCodeAndTheUserIsLoggedOut() {
        String phone = "13612340006";
        logIn(phone);
        Activity host = openEditor();
        tap(editor(host).requireView(), R.id.btn_account_destory);
        // The destroy row first asks for confirmation in a dialog; confirming opens the deletion
        // sheet.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        View sheet = sheet(editor(host).getChildFragmentManager(), "user_info_del_account_fragment");
        String code = codeSentAfter(sheet, R.id.btn_getVerifyCode, phone);

        type(sheet, R.id.tv_verifyCode, "1234");
        tap(sheet, R.id.btn_ok);
        assertEquals("请输入6位数的短信验证码.", latestToast());

        type(sheet, R.id.tv_verifyCode, code);
        tap(sheet, R.id.btn_ok);
        // After a valid code, a second confirmation dialog comes up before the account is removed.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        awaitToast("已成功注销本账号!");

        assertFalse(app.hasLoginUser());
        Async.await(() -> true);
        // The centre built in setUp observes the session, so it returns to the logged-out name and
        // shows the login button again.
        assertEquals("未登录", ((TextView) centre.findViewById(R.id.user_center_name)).getText().toString());
        assertEquals(View.VISIBLE, centre.findViewById(R.id.user_center_login).getVisibility());
    }

    /** Sets Setting's "remember last tab" switch as a user does. */
    private static void rememberLastTab(boolean on) {
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        TextView toggle = setting.findViewById(R.id.tg_remmber_last_open_tab);
        // Clicks only when the switch differs from the wanted state, so the call sets the switch
        // rather than toggling it.
        if (((android.widget.Checkable) toggle).isChecked() != on) {
            toggle.performClick();
        }
        Async.await(() -> true);
        // The app-wide flag must follow the switch, because the home screen reads it when it
        // opens.
        assertEquals(on, AppContext.getInstance().isRememberLastOpenTab());
    }

    /**
     * Waits for the rows of the home tab's list: a home screen closed while it loads leaves the
     * load running into the next test.
     */
    static void awaitHomeList(Main main) {
        Async.await(() -> {
            RecyclerView list = main.findViewById(R.id.lvList);
            // The list view or its adapter can be missing while the tab is still being set up, so
            // both are checked before the count.
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
    }

    /** Starts the home screen, picks bottom tab 2, closes it and starts it again: the tab it opens on. */
    private static int tabAfterRestart() {
        ActivityController<Main> first = Robolectric.buildActivity(Main.class).setup();
        MyBottomTabLayout tabs = first.get().findViewById(R.id.tabhost);
        // The first home screen must show all three tabs, with the first one selected, before the
        // tab is changed.
        Async.await(() -> tabs.getTabCount() == 3 && tabs.getSelectedTabPosition() == 0);
        awaitHomeList(first.get());
        tabs.getTabAt(2).select();
        // The first home screen is taken down to destroy before the second is built, as when a
        // user leaves and returns.
        first.pause().stop().destroy();

        ActivityController<Main> second = Robolectric.buildActivity(Main.class).setup();
        MyBottomTabLayout again = second.get().findViewById(R.id.tabhost);
        Async.await(() -> again.getTabCount() == 3 && again.getSelectedTabPosition() >= 0);
        int selected = again.getSelectedTabPosition();
        // Only the home tab loads the list, so the wait runs only when the screen reopens on tab
        // 0.
        if (selected == 0) {
            awaitHomeList(second.get());
        }
        second.pause().stop().destroy();
        return selected;
    }

    @Test
    public void homeScreenReopensOnTheLastBottomTabOnlyWithTheSettingOn() {
        rememberLastTab(true);
        // With the setting on, the choice of tab 2 survives the restart; with it off, the screen
        // opens on tab 0.
        assertEquals(2, tabAfterRestart());
        rememberLastTab(false);
        assertEquals(0, tabAfterRestart());
    }
}
