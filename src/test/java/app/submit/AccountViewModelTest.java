/*
 * Tests AccountViewModel's SMS-code login against the test server. A code is requested through
 * TextSubmitPresenter, read back from the server, then sent with the phone number to log in. Each
 * helper subscribes to a LiveData before starting the call and polls with Async.await until a
 * value arrives, so results published later on another path are still captured. After a successful
 * login the token has to be saved in AppContext before profile reads and updates. The tests cover
 * the six profile counts, a refresh after a follow change, logout, a malformed number, a wrong
 * code and an introduction update.
 */
package app.submit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.user.model.LoginSession;
import app.user.model.UserInfo;
import cn.melrenia.qjm.AppContext;
import follow.UserFollowRequest;
import testsupport.Async;
import testsupport.Server;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
public class AccountViewModelTest {

    @Before
    public void startServer() {
        // Runs before every test, so the requests in the helpers and the Server.sentCode lookup
        // always have a server to reach.
        Server.start();
    }

    /** What TextSubmitPresenter publishes for a code request, once the server has answered. */
    private static List<String> codeRequestAnswers(String phone) {
        TextSubmitPresenter presenter = new TextSubmitPresenter();
        List<String> results = new ArrayList<>();
        // The observer is attached before submit, so an answer published at once is still
        // collected.
        presenter.getResult().observeForever(results::add);
        presenter.submit(phone);
        // Returns after the first answer, but the list may still grow; callers compare the whole
        // list, so any extra value fails the test.
        Async.await(() -> !results.isEmpty());
        return results;
    }

    /** Sends the SMS code through TextSubmitPresenter and returns the code the server sent. */
    private static String sendCode(String phone) {
        // the phone number on success (the login sheet starts its countdown on it)
        assertEquals(List.of(phone), codeRequestAnswers(phone));
        // The code the test server recorded for this number; null means none was issued, which the
        // next line rejects.
        String code = Server.sentCode(phone);
        assertNotNull(code);
        return code;
    }

    private static LoginSession login(AccountViewModel vm, String phone, String code) {
        List<LoginSession> sessions = new ArrayList<>();
        vm.getResult().observeForever(sessions::add);
        // The callers check isSuccess themselves; this helper returns the first published session
        // whether or not it succeeded.
        vm.login(phone, code);
        Async.await(() -> !sessions.isEmpty());
        vm.getResult().removeObserver(sessions::add);
        return sessions.get(0);
    }

    private static void toggleFollow(int userId) {
        Async.<Boolean>answer(new UserFollowRequest(userId)::execute);
    }

    @Test
    public void smsCodeLoginReadsProfileAndItsSixCountsThenLogsOut() {
        String phone = "13800000001";
        String code = sendCode(phone);
        AccountViewModel vm = new AccountViewModel();
        LoginSession session = login(vm, phone, code);
        assertTrue(session.isSuccess());
        // The profile reads below depend on this token being set; without it they would not be
        // answered for this account.
        AppContext.getInstance().saveUserToken(session.getToken());

        List<UserInfo> infos = new ArrayList<>();
        vm.userInfoLiveData.observeForever(infos::add);
        vm.loadUserInfo(true);
        Async.await(() -> !infos.isEmpty());
        UserInfo user = infos.get(0);
        assertTrue(user.isSuccess());
        assertEquals(phone, user.getAccount());
        assertEquals("城市观察", user.getNickname());
        // counts computed by the server from the stored posts and follows
        assertEquals(5, user.getVipLevel().getValue());        // posts
        assertEquals(3, user.getDownloadLevel().getValue());   // follows
        assertEquals(4, user.getCommentLevel().getValue());    // fans
        assertEquals(51, user.getLiveLevel().getValue());      // likes
        assertEquals(1870, user.getPlayLevel().getValue());    // views
        // Shares are read from the view model's own shareTotal LiveData, not from the UserInfo
        // object.
        assertEquals(10, vm.shareTotal.getValue().getValue());     // shares
        assertFalse(user.hasEmptyLevel());

        // a second refresh publishes the counts as they are now: following 剪纸阿姨 makes 4
        toggleFollow(4);
        // Cleared so the wait below ends only on the new refresh and not on the value already
        // collected.
        infos.clear();
        vm.loadUserInfo(true);
        Async.await(() -> !infos.isEmpty());
        assertEquals(4, infos.get(0).getDownloadLevel().getValue());
        // Sent again once the raised count has been checked, so the follow added above is toggled
        // back.
        toggleFollow(4);

        vm.loadCurrentUser();   // sends the logout
        // The local login is cleared after the logout request has been sent.
        AppContext.getInstance().logout();
        Async.await(() -> true);
        infos.clear();
        vm.loadUserInfo(false);
        Async.await(() -> !infos.isEmpty());
        // With no login left, the profile read comes back unsuccessful.
        assertFalse(infos.get(0).isSuccess());
    }

    @Test
    public void aRefusedCodeRequestPublishesOnlyTheServersMessage() {
        assertEquals(List.of("手机号码格式不正确"), codeRequestAnswers("12345"));
    }

    @Test
    public void wrongCodeIsRefusedWithTheServersMessage() {
        String phone = "13900000002";
        String code = sendCode(phone);
        // Always sends a code that differs from the real one: if the server sent 000000 the test
        // sends 111111, otherwise 000000.
        LoginSession session = login(new AccountViewModel(), phone, code.equals("000000") ? "111111" : "000000");
        assertFalse(session.isSuccess());
        assertTrue(session.getMessage(), session.getMessage().contains("验证码错误或已过期"));
    }

    @Test
    public void profileFieldIsUpdatedAndReadBack() {
        String phone = "13900000003";
        AccountViewModel vm = new AccountViewModel();
        LoginSession session = login(vm, phone, sendCode(phone));
        assertTrue(session.isSuccess());
        AppContext.getInstance().saveUserToken(session.getToken());

        List<UserInfo> updates = new ArrayList<>();
        vm.userInfoResult.observeForever(updates::add);
        // The update's reply is published on userInfoResult, which is a separate LiveData from the
        // one loadUserInfo publishes on.
        vm.updateIntroduction("喜欢散步和摄影");
        Async.await(() -> !updates.isEmpty());
        assertTrue(updates.get(0).isSuccess());
        assertEquals("喜欢散步和摄影", updates.get(0).getIntroduction());

        List<UserInfo> infos = new ArrayList<>();
        vm.userInfoLiveData.observeForever(infos::add);
        vm.loadUserInfo(false);
        Async.await(() -> !infos.isEmpty());
        // A fresh read returns the stored text, so the update was kept on the server and not only
        // echoed back.
        assertEquals("喜欢散步和摄影", infos.get(0).getIntroduction());
        assertEquals(phone, infos.get(0).getAccount());
    }
}
