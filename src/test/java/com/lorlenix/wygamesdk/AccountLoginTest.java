/*
 * Drives the account screen under Robolectric, from the first-login screen through register,
 * login, field errors, server actions, the saved-account drop-down, the password eye and the
 * recovery screens. Each test checks what the SDK reports in heard, the toasts, the dialogs,
 * SdkConfig.savedAccounts and the accounts table. openAccount and submit carry the common path,
 * and submit's clock advance covers the wait between the button tap and the request.
 */
package com.lorlenix.wygamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.text.method.PasswordTransformationMethod;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.login.first.FirstLoginFragment;
import com.lorlenix.wygamesdk.login.phone.bind.AskBindPhoneFragment;
import com.lorlenix.wygamesdk.login.phone.recover.RecoverPwdFragment;
import com.lorlenix.wygamesdk.login.wyaccount.WyAccountRegisterOrLoginFragment;
import com.lorlenix.wygamesdk.login.wyaccount.WyForgetPwd;
import com.lorlenix.wygamesdk.utils.PasswordUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;

import sdk.core.data.db.AccountDao;

/**
 * Account login and register on the account screen, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest extends SdkTestBase {

    /** Opens the account screen from the first-login screen, in login or register mode. */
    void openAccount(boolean login) {
        start();
        privacySeen();
        waitForScreen(FirstLoginFragment.class);
        // The same account screen opens in either mode, picked by which first-login button is
        // tapped.
        click(login ? "wy_account_login_btn" : "wy_account_register_btn");
        waitForScreen(WyAccountRegisterOrLoginFragment.class);
    }

    /** Types account and password, taps the button and lets the delayed request go out. */
    void submit(String account, String pwd) {
        type("wk_account_et", account);
        type("wy_pwd_et", pwd);
        click("wy_register_or_login_btn");
        advance(ResourceUtils.getInteger(ResourceUtils.getId("wy_delayed_login_duration", "integer")));
    }

    @Test
    public void newUserRegistersAndIsLoggedIn() {
        openAccount(false);
        submit("alice", "secret1");
        waitFor(() -> heard.size() == 2);
        // Entries read "register <uid token>"; dropping the 9 characters of "register " leaves the
        // uid and token that the success entry must repeat.
        String uidToken = heard.get(0).substring(9);
        assertEquals(Arrays.asList("register " + uidToken, "success " + uidToken), heard);
        assertEquals(Collections.singletonList("alice"), SdkConfig.savedAccounts);
        try (Cursor c = AccountDao.query()) {
            assertTrue(c.moveToFirst());
            // The row records the login type "account" and the password only in its PasswordUtils
            // MD5 form, not the typed text.
            assertEquals("account", c.getString(c.getColumnIndexOrThrow("login_type")));
            assertEquals(PasswordUtils.encode("secret1"), c.getString(c.getColumnIndexOrThrow("pwd")));
        }
        assertTrue(ShadowLog.getLogsForTag("WyFusion").toString().contains("register WyAccount"));
    }

    /** The server holds the account, as if registered on another device. */
    void serverHolds(String account, String pwd) throws Exception {
        // The password goes in PasswordUtils form, as RequestBuilder's register fields carry it,
        // so the later login through the screen can match it.
        okhttp3.RequestBody form = new okhttp3.FormBody.Builder().add("account", account).add("password", PasswordUtils.encode(pwd)).build();
        // execute runs on the test thread; close releases the response, whose body is not needed.
        new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(server.url() + "register").post(form).build()).execute().close();
    }

    @Test
    public void userLogsInWithAccountAndPassword() throws Exception {
        serverHolds("bob", "secret1");
        openAccount(true);
        submit("bob", "secret1");
        waitFor(() -> heard.size() == 1);
        // Only the prefix is fixed: uid 10001 followed by whatever token the server gave.
        assertTrue(heard.get(0).startsWith("success 10001 "));
        assertEquals(Collections.singletonList("bob"), SdkConfig.savedAccounts);
    }

    @Test
    public void wrongPasswordEmptyFieldsAndTakenName() throws Exception {
        serverHolds("bob", "secret1");
        openAccount(true);
        submit("bob", "wrong");
        waitFor(() -> "Wrong account or password".equals(toast()));
        // The logging-in dialog of the failed request must be closed again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Clearing the shown dialogs lets the null check below prove that empty fields open none:
        // the presenter returns before delayLogin.
        ShadowDialog.reset();
        submit("bob", "");
        assertEquals(text("wy_account_or_pwd_empty"), toast());
        submit("", "secret1");
        assertEquals(text("wy_account_or_pwd_empty"), toast());
        assertNull(ShadowDialog.getLatestDialog());

        // Back returns to the first-login screen, where the register button reopens the account
        // screen in register mode.
        activity.onBackPressed();
        idle();
        click("wy_account_register_btn");
        waitForScreen(WyAccountRegisterOrLoginFragment.class);
        submit("bob", "other1");
        waitFor(() -> "Account already exists".equals(toast()));
        // A taken name keeps the player on the account screen with nothing reported and nothing
        // saved.
        assertTrue(shown() instanceof WyAccountRegisterOrLoginFragment);
        assertTrue(heard.isEmpty());
        assertEquals(Collections.emptyList(), SdkConfig.savedAccounts);

        // With the server stopped the register request fails in transport, so the register_fail
        // text is expected instead of a server message.
        server.stop();
        submit("carol", "secret1");
        waitFor(() -> text("register_fail").equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void serverActionsFollowRegister() {
        // Both actions are requested after register; the bind-phone screen must carry them as
        // "mobile_must&real_name_must" under the wy_real_name_action key, while the register is
        // still reported once and saved.
        server.setActions("mobile:1,real_name:1");
        openAccount(false);
        submit("dave", "secret1");
        AskBindPhoneFragment bind = waitForScreen(AskBindPhoneFragment.class);
        assertEquals("mobile_must&real_name_must", bind.getArguments().getString(text("wy_real_name_action")));
        assertEquals(1, heard.size());
        assertEquals(Collections.singletonList("dave"), SdkConfig.savedAccounts);
    }

    String field(String id) {
        return this.<TextView>view(id).getText().toString();
    }

    @Test
    public void dropDownEyeModesAndRecoveryScreens() {
        start();
        AccountDao.saveAccount("1", "older", "p", "t1", "account", "");
        // Saved second, "newer" has the later time, so query's time DESC order puts it first: it
        // fills the field and the popup lists it as row 0, with "older" as row 1.
        AccountDao.saveAccount("2", "newer", "p", "t2", "account", "");
        click("wy_account_login_btn");
        waitForScreen(WyAccountRegisterOrLoginFragment.class);
        assertEquals("newer", field("wk_account_et"));
        click("wy_drop_down_iv");
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        ViewGroup rows = (ViewGroup) popup.getContentView();
        assertEquals(2, rows.getChildCount());
        rows.getChildAt(1).performClick();
        assertEquals("older", field("wk_account_et"));
        assertFalse(popup.isShowing());

        TextView pwd = view("wy_pwd_et");
        // The eye toggles: the first tap shows the password, the second hides it again.
        click("wy_iv_psd_un_look");
        assertFalse(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        click("wy_iv_psd_un_look");
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);

        // With registering disabled, the register link leaves the button in login mode.
        SdkConfig.disableRegister = true;
        click("wy_register_account_tv");
        assertEquals(text("wy_login"), field("wy_register_or_login_btn"));
        SdkConfig.disableRegister = false;
        click("wy_register_account_tv");
        assertEquals(text("wy_register"), field("wy_register_or_login_btn"));
        // Back after switching to register mode restores login mode on the same screen.
        activity.onBackPressed();
        idle();
        assertEquals(text("wy_login"), field("wy_register_or_login_btn"));

        click("wy_forget_pwd_tv");
        waitForScreen(RecoverPwdFragment.class);
        activity.onBackPressed();
        idle();
        waitForScreen(WyAccountRegisterOrLoginFragment.class);

        click("wy_register_account_tv");
        // From register mode the customer-service screen opens; its back button reports login mode
        // to its target fragment, so the account screen comes back in login mode.
        click("wy_forget_pwd_contact_customer");
        waitForScreen(WyForgetPwd.ForgetPwdFragment.class);
        click("wy_back_login_btn");
        waitForScreen(WyAccountRegisterOrLoginFragment.class);
        assertEquals(text("wy_login"), field("wy_register_or_login_btn"));
    }
}
