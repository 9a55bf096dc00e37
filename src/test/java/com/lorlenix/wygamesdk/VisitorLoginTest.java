/*
 * Exercises visitor and WeChat-code logins end to end against GameServer, checking what the device
 * keeps (read through AccountModelImpl), what SdkConfig holds and what the game's listener hears.
 * newVisitor goes from first login to the visitor register screen and waits until an account name
 * is shown. visitorAgain restarts, leaves the switch screen by the other-way button and presses
 * the visitor button, so a saved visitor logs in again. The tests cover the credentials screenshot
 * with and without storage permission, a stale token, a repeated WeChat code, failing servers and
 * the follow-up screens chosen by the server's actions.
 */
package com.lorlenix.wygamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.TextView;

import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.login.first.FirstLoginFragment;
import com.lorlenix.wygamesdk.login.phone.bind.AskBindPhoneFragment;
import com.lorlenix.wygamesdk.login.realname.RealNameFragment;
import com.lorlenix.wygamesdk.login.second.select.AccountModelImpl;
import com.lorlenix.wygamesdk.login.second.select.SwitchLoggedinAccountFragment;
import com.lorlenix.wygamesdk.login.visitor.VisitorRegisterFragment;
import com.lorlenix.wygamesdk.login.wyaccount.UserAgreementFragment;
import com.lorlenix.wygamesdk.utils.ConfigManager;
import com.lorlenix.wygamesdk.utils.PasswordUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import sdk.core.data.db.AccountDao;
import standin.GameServer;

/**
 * Visitor login (new visitor, saved visitor, WeChat code) against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitorLoginTest extends SdkTestBase {
    /**
     * The storage permission that one test grants and another refuses; whether a screenshot file
     * is written depends on it.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private VisitorRegisterFragment newVisitor() {
        waitForScreen(FirstLoginFragment.class);
        click("wy_visitor_login_btn");
        VisitorRegisterFragment screen = waitForScreen(VisitorRegisterFragment.class);
        // The account text is filled only once the new visitor exists, so waiting for it means
        // registration has finished.
        waitFor(() -> !account().isEmpty());
        return screen;
    }

    private String account() {
        return this.<TextView>view("xx_account_tv").getText().toString();
    }

    private List<AccountInfo> saved() {
        return new AccountModelImpl().loadAccounts();
    }

    private static File[] pictures() {
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        // listFiles gives null when the Pictures folder does not exist, which is read here as no
        // pictures.
        return files == null ? new File[0] : files;
    }

    @Test
    public void newVisitorSeesAccountScreenshotCountdownThenPrivacyAndGame() {
        // Granting storage before the start lets the register screen save its screenshot without
        // asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        start();
        newVisitor();
        String password = this.<TextView>view("wy_pwd_tv").getText().toString();
        AccountInfo info = saved().get(0);
        assertEquals(account(), info.getAccount());
        assertEquals("visitor", info.getLoginType());
        // The device keeps the PasswordUtils-encoded form of the plain password shown on screen,
        // not the plain one.
        assertEquals(PasswordUtils.encode(password), info.getPwd());
        assertEquals(info.getToken(), SdkConfig.token);
        assertEquals(info.getAccount(), SdkConfig.account);
        // At this point the listener has heard only "register <uid> <token>"; the success entry
        // comes after the agreement screen.
        assertEquals(Arrays.asList("register " + info.getUid() + " " + info.getToken()), heard);
        // The first log entry under FusionUtil.TAG must mention the visitor login.
        assertTrue(ShadowLog.getLogsForTag(FusionUtil.TAG).get(0).msg.contains("visitor"));
        assertEquals(text("wy_capture_saved"), this.<TextView>view("wy_tips_tv").getText().toString());
        File[] png = pictures();
        assertEquals(1, png.length);
        assertTrue(png[0].getName().endsWith(".png") && png[0].length() > 0);
        String countdown = this.<TextView>view("wy_count_down_tv").getText().toString();
        int id = ResourceUtils.getId("wy_entering_game", "string");
        // Either of the first two countdown texts (3 or 2) is accepted, since the countdown may
        // already have ticked once when it is read.
        assertTrue(countdown, countdown.equals(activity.getString(id, "3")) || countdown.equals(activity.getString(id, "2")));

        // Once the three seconds pass, the user agreement screen opens, because this test does not
        // call privacySeen; leaving it by the back button reports success as the second heard
        // entry.
        advance(3000);
        waitForScreen(UserAgreementFragment.class);
        click("wy_back_login_btn");
        assertEquals("success " + info.getUid() + " " + info.getToken(), heard.get(1));
        assertTrue(activity.isFinishing());
    }

    /** A password login elsewhere: the stand-in gives the account a new token. */
    private void loginElsewhere(AccountInfo info) throws Exception {
        // getPwd is the encoded password saved on the device; the "ok" check below passes only if
        // it equals what the server stored for this visitor.
        FormBody form = new FormBody.Builder().add("account", info.getAccount()).add("password", info.getPwd()).build();
        // Any login on GameServer issues a new token, so the token saved on the device becomes
        // stale.
        String answer = new OkHttpClient().newCall(new Request.Builder().url(server.url() + "login").post(form).build())
                .execute().body().string();
        assertTrue(answer, answer.contains("\"ok\""));
    }

    /**
     * With an account saved, the activity opens on the switch screen, so the other-login-way
     * button is needed to reach the visitor button.
     */
    private void visitorAgain() {
        start();
        waitForScreen(SwitchLoggedinAccountFragment.class);
        click("wy_other_login_way_iv");
        waitForScreen(FirstLoginFragment.class);
        click("wy_visitor_login_btn");
    }

    @Test
    public void refusedPermissionThenSavedVisitorByTokenStaleTokenAndAnotherNewVisitor() throws Exception {
        privacySeen();
        start();
        VisitorRegisterFragment screen = newVisitor();
        // Without the grant, the screen asks for permission, seen here as a started
        // permissions-request activity; the denial is then passed to onRequestPermissionsResult
        // directly, with request code 1.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        screen.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(text("wy_insufficient_permissions"), this.<TextView>view("wy_tips_tv").getText().toString());
        // After a refusal the tips show the insufficient-permissions text and no picture is
        // written.
        assertEquals(0, pictures().length);
        advance(3000);
        // privacySeen was called, so after the countdown success follows registration directly as
        // the second heard entry.
        waitFor(() -> heard.size() == 2);
        AccountInfo first = saved().get(0);
        assertEquals("success " + first.getUid() + " " + first.getToken(), heard.get(1));

        visitorAgain();
        waitFor(() -> heard.size() == 3);
        AccountInfo again = saved().get(0);
        // Logging in again as the saved visitor keeps one device entry and the same uid, but the
        // token must be new.
        assertEquals(1, saved().size());
        assertEquals(first.getUid(), again.getUid());
        assertNotEquals(first.getToken(), again.getToken());
        assertEquals("success " + first.getUid() + " " + again.getToken(), heard.get(2));

        loginElsewhere(again);
        visitorAgain();
        // The stale token gets the server's relogin answer: the SDK returns to the switch screen,
        // shows the server's message as a toast and tells the game nothing, so three entries
        // remain.
        waitFor(() -> shown() instanceof SwitchLoggedinAccountFragment);
        assertEquals("Login expired, please log in again", toast());
        assertEquals(3, heard.size());

        // With no accounts left on the device the start opens first login again, and the next
        // visitor is a new server account with another name and uid.
        AccountDao.delete(null, null);
        start();
        newVisitor();
        assertNotEquals(first.getAccount(), account());
        assertNotEquals(first.getUid(), saved().get(0).getUid());
    }

    @Test
    public void weixinCodeTwiceIsOneAccountCreatedOnce() {
        privacySeen();
        Intent intent = new Intent().putExtra("wx_login_code", "code-1");
        start(intent);
        // The first start hears registration and then success for the same uid and token, because
        // privacySeen skips the agreement screen.
        waitFor(() -> heard.size() == 2);
        AccountInfo info = saved().get(0);
        String ut = info.getUid() + " " + info.getToken();
        assertEquals(Arrays.asList("register " + ut, "success " + ut), heard);
        // GameServer finds the user by WeChat code, so the second start hears only success with a
        // new token, the device keeps one entry and the FusionUtil log has only the one line from
        // creation.
        start(intent);
        waitFor(() -> heard.size() == 3);
        assertEquals("success " + info.getUid() + " " + saved().get(0).getToken(), heard.get(2));
        assertEquals(1, saved().size());
        assertEquals(1, ShadowLog.getLogsForTag(FusionUtil.TAG).size());
    }

    @Test
    public void unreachableServerAndErrorStatusFail() throws Exception {
        // A second server is started and the first one stopped; until SdkConfig.serverUrl is
        // pointed at the new one below, the SDK reaches only the stopped server, so both logins
        // below fail.
        GameServer live = GameServer.start(0);
        server.stop();
        server = live;
        start();
        waitForScreen(FirstLoginFragment.class);
        click("wy_visitor_login_btn");
        waitFor(() -> text("wy_login_fail").equals(toast()));
        // A failed visitor login stays on first login and saves nothing on the device.
        idle();
        assertTrue(shown() instanceof FirstLoginFragment);
        assertTrue(saved().isEmpty());

        start(new Intent().putExtra("wx_login_code", "code-1"));
        waitFor(() -> heard.size() == 1);
        assertEquals("fail " + text("wy_login_fail"), heard.get(0));

        SdkConfig.serverUrl = server.url();
        // uid 999 is unknown to the new server, whose ids start at 10001, so the token login
        // answers "Unknown user" and exactly that message reaches the game.
        AccountDao.saveAccount("999", "visitor999", PasswordUtils.encode("x"), "t", "visitor", "");
        visitorAgain();
        waitFor(() -> heard.size() == 2);
        assertEquals("fail Unknown user", heard.get(1));
    }

    @Test
    public void serverActionsMakeTheNextStepKey() {
        privacySeen();
        // The spec is a list of type:force pairs. Forced mobile plus unforced real_name opens the
        // bind-phone screen with "mobile_must&real_name" as its real-name action, and subscribe
        // sets SdkConfig.isSubscribed.
        server.setActions("mobile:1,real_name:0,subscribe:0");
        start(new Intent().putExtra("wx_login_code", "code-1"));
        waitForScreen(AskBindPhoneFragment.class);
        assertEquals("mobile_must&real_name", shown().getArguments().getString(text("wy_real_name_action")));
        assertTrue(SdkConfig.isSubscribed);

        server.setActions("real_name:1");
        // Each new WeChat code makes a new server user with no phone or real name, so GameServer
        // drops no action; real_name:1 alone opens the real-name screen with the coerce flag set.
        start(new Intent().putExtra("wx_login_code", "code-2"));
        waitForScreen(RealNameFragment.class);
        assertTrue(shown().getArguments().getBoolean(text("wy_is_coerce")));

        // With no-remind-again stored just now, the unforced mobile action shows no screen and the
        // login goes straight to success, finishing the activity.
        ConfigManager.getInstance().putBoolean(text("wy_key_no_remind_again"), true);
        ConfigManager.getInstance().putLong("key_no_remind_again_time", System.currentTimeMillis());
        server.setActions("mobile:0");
        start(new Intent().putExtra("wx_login_code", "code-3"));
        waitFor(() -> heard.get(heard.size() - 1).startsWith("success "));
        assertTrue(activity.isFinishing());
    }
}
