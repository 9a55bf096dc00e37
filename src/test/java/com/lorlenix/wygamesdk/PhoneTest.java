/*
 * Covers phone-code login and password recovery through the bound phone. openPhoneScreen goes from
 * the first-login screen to the code screen, and codeLogin asks for an SMS, reads the code back
 * from the server and submits it. openRecovery reaches the recovery form from the account form.
 * clickForToast waits on the toast count rather than the text, so a repeat of the same message
 * still counts. One test swaps the recovery presenter's API for a recording one, to prove that the
 * local input checks send nothing.
 */
package com.lorlenix.wygamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.login.first.FirstLoginFragment;
import com.lorlenix.wygamesdk.login.phone.recover.RecoverPwdApi;
import com.lorlenix.wygamesdk.login.phone.recover.RecoverPwdFragment;
import com.lorlenix.wygamesdk.login.phone.recover.RecoverPwdModelImpl;
import com.lorlenix.wygamesdk.login.phone.recover.RecoverPwdPresenterImpl;
import com.lorlenix.wygamesdk.login.phone.register.PhoneRegisterFragment;
import com.lorlenix.wygamesdk.login.realname.RealNameFragment;
import com.lorlenix.wygamesdk.login.second.select.AccountModelImpl;
import com.lorlenix.wygamesdk.login.second.select.SwitchLoggedinAccountFragment;
import com.lorlenix.wygamesdk.login.wyaccount.UserAgreementFragment;
import com.lorlenix.wygamesdk.login.wyaccount.WyAccountRegisterOrLoginFragment;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import sdk.core.data.db.AccountDao;

/** Phone code login, and password recovery by the bound phone's SMS code. */
@RunWith(RobolectricTestRunner.class)
public class PhoneTest extends SdkTestBase {
    private static final String PHONE = "13800138000";

    private String label(String id) {
        return this.<TextView>view(id).getText().toString();
    }

    /** Taps, then waits for the message that follows the server's answer. */
    private String clickForToast(String id) {
        // The count is taken before the click, so only a new toast ends the wait.
        int before = ShadowToast.shownToastCount();
        click(id);
        waitFor(() -> ShadowToast.shownToastCount() > before);
        return toast();
    }

    private void openPhoneScreen() {
        waitForScreen(FirstLoginFragment.class);
        type("wy_phone_num_et", PHONE);
        click("wy_phone_login_btn");
        waitForScreen(PhoneRegisterFragment.class);
    }

    private void codeLogin() {
        // The sent toast comes after the server's answer, so the server already holds the code
        // that the next line reads back.
        assertEquals(text("wy_verification_code_sent"), clickForToast("get_verification_code_btn"));
        type("verification_code_et", server.lastSmsCode(PHONE));
        click("login_btn");
    }

    private RecoverPwdFragment openRecovery() {
        waitForScreen(FirstLoginFragment.class);
        click("wy_account_login_btn");
        waitForScreen(WyAccountRegisterOrLoginFragment.class);
        click("wy_forget_pwd_tv");
        return waitForScreen(RecoverPwdFragment.class);
    }

    @Test
    public void phoneCodeLoginCreatesAndSavesThePhoneAccount() {
        start();
        // Ten digits fail the local check, and the first-login screen stays.
        type("wy_phone_num_et", "1380013800");
        click("wy_phone_login_btn");
        assertEquals(text("wy_please_enter_the_correct_phone_number"), toast());
        assertTrue(shown() instanceof FirstLoginFragment);

        openPhoneScreen();
        assertEquals(text("verification_login"), label("title_tv"));
        assertEquals(text("the_account_number_to_be_logged_in") + PHONE, label("phone_num_tv"));
        codeLogin();
        waitForScreen(UserAgreementFragment.class);
        click("wy_back_login_btn");
        // The account list saved on the device holds the phone account first.
        AccountInfo saved = new AccountModelImpl().loadAccounts().get(0);
        assertEquals(text("wy_login_type_phone_verification_code"), saved.getLoginType());
        assertEquals(PHONE, saved.getPhone());
        String login = saved.getUid() + " " + saved.getToken();
        // heard must be exactly the register line and then the success line, with the saved uid
        // and token in both.
        assertEquals(List.of("register " + login, "success " + login), heard);
        assertTrue(activity.isFinishing());

        start();
        waitForScreen(SwitchLoggedinAccountFragment.class);
        // The switch screen shows the small phone icon, compared by the drawable's resource id.
        assertEquals(ResourceUtils.getId("wy_iv_phone_login_small", "drawable"),
                shadowOf(this.<ImageView>view("wy_account_type_icon_iv").getDrawable()).getCreatedFromResId());
    }

    @Test
    public void phoneLoginNeedsTheRightCodeThenFollowsTheServersActions() {
        server.setActions("real_name:0");
        start();
        openPhoneScreen();
        // Pressing login before any code has been requested is refused locally.
        click("login_btn");
        assertEquals(text("wy_please_enter_verification_code"), toast());
        assertEquals(text("wy_verification_code_sent"), clickForToast("get_verification_code_btn"));
        // Appending a digit makes the code wrong: the server's message comes back as a toast and
        // nothing reaches the game.
        type("verification_code_et", server.lastSmsCode(PHONE) + "9");
        assertEquals("Wrong verification code", clickForToast("login_btn"));
        assertTrue(heard.isEmpty());
        assertTrue(shown() instanceof PhoneRegisterFragment);

        codeLogin();
        // real_name:0 sends the successful login on to the real-name screen.
        waitForScreen(RealNameFragment.class);
    }

    @Test
    public void recoverPasswordOfTheBoundPhoneThenLogInWithIt() {
        start();
        // With the policy marked as seen, the first login ends at the listener, which gives the
        // two entries waited on below.
        privacySeen();
        openPhoneScreen();
        codeLogin();
        waitFor(() -> heard.size() == 2);
        AccountInfo old = new AccountModelImpl().loadAccounts().get(0);
        start();
        waitForScreen(SwitchLoggedinAccountFragment.class);
        // The other-login-way button leads back to the first-login screen, where openRecovery
        // begins.
        click("wy_other_login_way_iv");
        openRecovery();

        type("wy_phone_num_et", PHONE);
        assertEquals(text("wy_verification_code_sent"), clickForToast("wy_get_verification_code_btn"));
        // The countdown length in seconds comes from a resource: while it runs the button is
        // disabled and shows the seconds left, and after s * 1000 ms it is enabled again with the
        // re-get text.
        int s = ResourceUtils.getInteger(ResourceUtils.getId("wy_sms_count_down", "integer"));
        assertFalse(view("wy_get_verification_code_btn").isEnabled());
        assertEquals("" + s, label("wy_get_verification_code_btn"));
        advance(s * 1000L);
        assertTrue(view("wy_get_verification_code_btn").isEnabled());
        assertEquals(text("wy_re_get_verification_code"), label("wy_get_verification_code_btn"));

        type("wy_verification_code_et", server.lastSmsCode(PHONE));
        type("wy_pwd_et", "newpass1");
        assertEquals(text("wy_recover_pwd_successs"), clickForToast("wy_finish_btn"));
        // After a successful reset, each input row and the finish button are hidden and a summary
        // row shows the account and the new password.
        for (String row : new String[]{"wy_enter_phone_num_ll", "wy_enter_verification_code_ll", "wy_enter_pwd_ll", "wy_finish_btn"}) {
            assertEquals(row, View.GONE, view(row).getVisibility());
        }
        assertEquals(View.VISIBLE, view("wy_account_ll").getVisibility());
        assertEquals(PHONE + " newpass1", label("wy_account_tv") + " " + label("wy_password_tv"));

        click("wy_return_login_btn");
        waitForScreen(WyAccountRegisterOrLoginFragment.class);
        // The return button opens the account form in login mode with the phone filled in.
        assertEquals(text("wy_login"), label("wy_register_or_login_btn"));
        assertEquals(PHONE, label("wk_account_et"));
        type("wy_pwd_et", "newpass1");
        click("wy_register_or_login_btn");
        advance(1000);
        waitFor(() -> heard.size() == 3);
        // Logging in with the phone and the new password reaches the same uid as the phone-code
        // account.
        assertTrue(heard.get(2).startsWith("success " + old.getUid() + " "));

        // the password kept from before the reset fails
        AccountDao.saveAccount(old.getUid(), PHONE, old.getPwd(), old.getToken(), old.getLoginType(), PHONE);
        start();
        waitForScreen(SwitchLoggedinAccountFragment.class);
        click("wy_login_btn");
        advance(1000);
        waitFor(() -> "Wrong account or password".equals(toast()));
    }

    @Test
    public void recoveryChecksInputLocallyThenShowsTheServersErrors() {
        start();
        RecoverPwdFragment screen = openRecovery();
        List<String> sent = new ArrayList<>();
        // The screen's clicks then go to a presenter whose API only records calls, so any request
        // that passed the local checks would appear in sent.
        new RecoverPwdPresenterImpl(screen, new RecoverPwdApi() {
            public void sendSmsCode(String phone, Observer<ResponseBody> callback) {
                sent.add("sms");
            }

            public void resetPassword(String phone, String code, String password, Observer<ResponseBody> callback) {
                sent.add("reset");
            }
        });
        String badPhone = text("wy_please_enter_the_correct_phone_number");
        type("wy_phone_num_et", "1380013800");
        click("wy_get_verification_code_btn");
        assertEquals(badPhone, toast());
        // Finish checks the phone first, so it gives the same message.
        click("wy_finish_btn");
        assertEquals(badPhone, toast());
        type("wy_phone_num_et", PHONE);
        click("wy_finish_btn");
        assertEquals(text("wy_please_enter_verification_code"), toast());
        type("wy_verification_code_et", "123456");
        // Five characters fail the password-length check, while the six of "abc123" below pass it.
        type("wy_pwd_et", "abc12");
        click("wy_finish_btn");
        assertEquals(text("wy_pwd_length"), toast());
        // Four toasts, one for each refused click, and no API call.
        assertEquals(4, ShadowToast.shownToastCount());
        assertTrue(sent.isEmpty());

        // A presenter backed by the real model goes back in, so requests reach the server again.
        new RecoverPwdPresenterImpl(screen, new RecoverPwdModelImpl());
        // No account in this test has that phone, so the server refuses the SMS and the button
        // stays enabled instead of counting down.
        assertEquals("No account is bound to this phone", clickForToast("wy_get_verification_code_btn"));
        assertTrue(view("wy_get_verification_code_btn").isEnabled());
        type("wy_pwd_et", "abc123");
        // The code "123456" was never sent, so the server rejects it.
        assertEquals("Wrong verification code", clickForToast("wy_finish_btn"));
        server.stop();
        // With the server stopped, the failure shows the general recovery-failed text.
        assertEquals(text("wy_recover_pwd_fail"), clickForToast("wy_finish_btn"));
    }
}
