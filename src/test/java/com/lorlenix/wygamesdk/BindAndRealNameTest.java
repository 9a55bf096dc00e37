/*
 * Exercises the screens that follow a login when the server's actions ask for a phone bind, a
 * real-name check, or both. register and loginAgain set the server's actions string before
 * starting the activity, then move the clock past the login delay. post sends form requests
 * straight to the server, so its state can be checked without the UI. recordRealName routes the
 * real-name callback into the shared heard list. In these tests an action value of 0 leaves the
 * skip or close control visible, and 1 hides it.
 */
package com.lorlenix.wygamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lorlenix.wygamesdk.bean.cp.RealNameInfo;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.login.first.FirstLoginFragment;
import com.lorlenix.wygamesdk.login.phone.bind.AskBindPhoneFragment;
import com.lorlenix.wygamesdk.login.realname.RealNameFragment;
import com.lorlenix.wygamesdk.login.second.select.SwitchLoggedinAccountFragment;
import com.lorlenix.wygamesdk.login.wyaccount.UserAgreementFragment;
import com.lorlenix.wygamesdk.login.wyaccount.WyAccountRegisterOrLoginFragment;
import com.lorlenix.wygamesdk.utils.ConfigManager;
import com.lorlenix.wygamesdk.utils.PasswordUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * After a login the server's actions ask for a phone bind and/or a real name.
 */
@RunWith(RobolectricTestRunner.class)
public class BindAndRealNameTest extends SdkTestBase {
    private static final String PHONE = "13800138000";

    /** Registers a new account from the first-login screen (a fresh device). */
    private void register(String actions, String name) {
        // The actions must be set before start, because they come back with this login's answer.
        server.setActions(actions);
        start();
        waitForScreen(FirstLoginFragment.class);
        click("wy_account_register_btn");
        waitForScreen(WyAccountRegisterOrLoginFragment.class);
        type("wk_account_et", name);
        type("wy_pwd_et", "pw");
        click("wy_register_or_login_btn");
        // A fixed 300 ms of looper time, which these tests rely on to get past the delayed login.
        advance(300);
    }

    /** Logs the saved account in again from the switch screen. */
    private void loginAgain(String actions) {
        server.setActions(actions);
        start();
        waitForScreen(SwitchLoggedinAccountFragment.class);
        click("wy_login_btn");
        advance(300);
    }

    private String post(String path, String... kv) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        // Arguments come as key, value pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < kv.length; i += 2) {
            form.add(kv[i], kv[i + 1]);
        }
        Request request = new Request.Builder().url(server.url() + path).post(form.build()).build();
        // Runs synchronously on the test thread, outside the app, and returns the raw body text.
        return new OkHttpClient().newCall(request).execute().body().string();
    }

    private void recordRealName() {
        // Replaces the callback that the base setup sets to null, so each real-name success or
        // failure becomes a "real" or "realfail" line in heard.
        WyGame.sIResultRealName = new WyGame.IResultRealName() {
            public void onSuccess(RealNameInfo info) {
                heard.add("real " + info.getRealName() + " " + info.getIdCard());
            }

            public void onFail(String msg) {
                heard.add("realfail " + msg);
            }
        };
    }

    @Test
    public void bindPhoneThenLoginFinishes() throws Exception {
        register("mobile:0", "alice");
        waitForScreen(AskBindPhoneFragment.class);
        type("wy_phone_num_et", PHONE);
        click("wy_get_verification_code_btn");
        // The code is read back from the server, because the SMS request finishes off the main
        // thread.
        waitFor(() -> server.lastSmsCode(PHONE) != null);
        type("wy_verification_code_et", server.lastSmsCode(PHONE));
        click("wy_bind_btn");
        waitForScreen(UserAgreementFragment.class);
        // After a successful bind the screen shows a toast and then the privacy page, since this
        // is a first registration.
        assertEquals(text("wy_bind_success"), toast());
        click("wy_back_login_btn");
        assertEquals(2, heard.size());
        // Entry 0 is the register line, so the login success is entry 1 and must carry uid 10001.
        assertTrue(heard.get(1).startsWith("success 10001 "));
        // A reset SMS for the phone now succeeds, which shows the server stored the bind.
        assertTrue(post("sms", "phone", PHONE, "purpose", "reset").contains("\"ok\""));
    }

    @Test
    public void skipHoldsForOneDayThenAsksAgain() {
        register("mobile:0,real_name:0", "bob");
        waitForScreen(AskBindPhoneFragment.class);
        // Marking the privacy policy as seen keeps the privacy page out, so closing the real-name
        // screen leads straight to the game's listener.
        privacySeen();
        click("wy_skip_tv");
        // Skipping stores a flag and the skip time, and the time is checked to fall within the
        // last minute.
        assertTrue(ConfigManager.getInstance().getBoolean("key_no_remind_again", false));
        long skipped = ConfigManager.getInstance().getLong("key_no_remind_again_time");
        assertTrue(System.currentTimeMillis() - skipped < 60000);
        waitForScreen(RealNameFragment.class);
        click("wy_close_real_name_btn");
        assertTrue(heard.get(heard.size() - 1).startsWith("success "));

        // Within the day after a skip the bind prompt stays away: here real_name:0 goes straight
        // to the real-name screen, and below mobile:0 alone finishes the login.
        loginAgain("mobile:0,real_name:0");
        waitForScreen(RealNameFragment.class);
        loginAgain("mobile:0");
        // The login that stopped at the real-name screen added nothing, so this success is the
        // third entry.
        waitFor(() -> heard.size() == 3 && heard.get(2).startsWith("success "));

        // Moving the stored skip time back 86400000 ms (one day) ends the hold, so the bind screen
        // returns with its skip control.
        ConfigManager.getInstance().putLong("key_no_remind_again_time", skipped - 86400000L);
        loginAgain("mobile:0");
        waitForScreen(AskBindPhoneFragment.class);
        assertEquals(View.VISIBLE, view("wy_skip_tv").getVisibility());
    }

    @Test
    public void forcedBindHasNoSkipAndBadInputBindsNothing() throws Exception {
        register("mobile:1,real_name:1", "carol");
        waitForScreen(AskBindPhoneFragment.class);
        assertEquals(View.GONE, view("wy_skip_tv").getVisibility());
        // Ten digits fail the local phone check, which shows a toast before any request is made.
        type("wy_phone_num_et", "1380013800");
        click("wy_get_verification_code_btn");
        assertEquals(text("wy_please_enter_the_correct_phone_number"), toast());
        type("wy_phone_num_et", PHONE);
        // Binding with no code is also refused locally.
        click("wy_bind_btn");
        assertEquals(text("wy_please_enter_verification_code"), toast());
        type("wy_verification_code_et", "000000");
        click("wy_bind_btn");
        // A wrong code does reach the server, and its message is shown while the screen stays.
        waitFor(() -> "Wrong verification code".equals(toast()));
        assertTrue(shown() instanceof AskBindPhoneFragment);
        // The reset SMS errors, which shows the failed attempt bound nothing.
        assertTrue(post("sms", "phone", PHONE, "purpose", "reset").contains("error"));

        click("wy_get_verification_code_btn");
        waitFor(() -> server.lastSmsCode(PHONE) != null);
        type("wy_verification_code_et", server.lastSmsCode(PHONE));
        click("wy_bind_btn");
        waitForScreen(RealNameFragment.class);
        // The forced bind leads on to a real-name screen that also cannot be closed.
        assertEquals(View.GONE, view("wy_close_real_name_btn").getVisibility());
    }

    @Test
    public void realNameThenLoginFinishes() {
        recordRealName();
        register("real_name:0", "dave");
        waitForScreen(RealNameFragment.class);
        assertEquals(View.VISIBLE, view("wy_close_real_name_btn").getVisibility());
        type("wy_real_name_et", "Zhang San");
        type("wy_real_id_card_et", "11010519491231002X");
        click("wy_finish_btn");
        waitForScreen(UserAgreementFragment.class);
        // The real-name callback fires before the login success, so it is entry 1.
        assertEquals("real Zhang San 11010519491231002X", heard.get(1));
        assertEquals(text("wy_real_name_success"), toast());
        click("wy_back_login_btn");
        assertTrue(heard.get(2).startsWith("success 10001 "));

        // Even with real_name:1, this saved account's login finishes without a real-name screen,
        // giving the fourth entry.
        loginAgain("real_name:1");
        waitFor(() -> heard.size() == 4);
        assertTrue(heard.get(3).startsWith("success 10001 "));
    }

    @Test
    public void idCardRuleSendsNothingWhenWrong() {
        recordRealName();
        register("real_name:1", "erin");
        waitForScreen(RealNameFragment.class);
        assertEquals(View.GONE, view("wy_close_real_name_btn").getVisibility());
        // Each pair must fail the local check: empty name, empty ID, the last character changed,
        // 17 digits, and 19 digits.
        String[][] wrong = {{"", "440300199001011238"}, {"Li Si", ""}, {"Li Si", "440300199001011237"},
                {"Li Si", "44030019900101123"}, {"Li Si", "4403001990010112381"}};
        for (String[] input : wrong) {
            type("wy_real_name_et", input[0]);
            type("wy_real_id_card_et", input[1]);
            click("wy_finish_btn");
            assertEquals(text("wy_please_enter_the_correct_id_card_number"), toast());
        }
        // Nothing reached the callback, so only the register line is present.
        assertEquals(1, heard.size());
        type("wy_real_name_et", "Li Si");
        type("wy_real_id_card_et", "440300199001011238");
        click("wy_finish_btn");
        waitFor(() -> heard.size() == 2);
        assertEquals("real Li Si 440300199001011238", heard.get(1));
    }

    @Test
    public void serverErrorAndUnreachableReachOnFail() throws Exception {
        recordRealName();
        register("real_name:1", "frank");
        waitForScreen(RealNameFragment.class);
        // A fresh login for the same account through a direct request, after which the screen's
        // request is answered "Login expired".
        post("login", "type", "account", "account", "frank", "password", PasswordUtils.encode("pw"));
        type("wy_real_name_et", "Wang Wu");
        type("wy_real_id_card_et", "440300199001011238");
        click("wy_finish_btn");
        waitFor(() -> heard.size() == 2);
        String expired = "Login expired, please log in again";
        assertEquals("realfail " + expired, heard.get(1));
        assertEquals(expired, toast());

        // With the server stopped the request fails at the network level, the callback gets the
        // network-error string, and the screen stays open.
        server.stop();
        click("wy_finish_btn");
        waitFor(() -> heard.size() == 3);
        assertEquals("realfail " + text("wy_net_work_error"), heard.get(2));
        assertTrue(shown() instanceof RealNameFragment);
    }
}
