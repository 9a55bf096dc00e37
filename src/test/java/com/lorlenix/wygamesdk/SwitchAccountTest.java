/*
 * Drives the switch-account screen over accounts that the test first registers on GameServer and
 * then writes into AccountDao, as an earlier login would. saveRegistered posts a register form and
 * pulls the uid out of the JSON answer. openAccountList opens the popup of saved accounts, and
 * rowName reads one row's name from it. The tests cover picking another account and logging in
 * with a new token, deleting accounts until first login returns, and a wrong stored password whose
 * server message is shown while the activity stays open.
 */
package com.lorlenix.wygamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.login.first.FirstLoginFragment;
import com.lorlenix.wygamesdk.login.second.select.AccountModelImpl;
import com.lorlenix.wygamesdk.login.second.select.SwitchLoggedinAccountFragment;
import com.lorlenix.wygamesdk.utils.PasswordUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import sdk.core.data.db.AccountDao;

/**
 * The switch-account screen over the accounts saved on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class SwitchAccountTest extends SdkTestBase {

    /** An account registered on the stand-in and saved on the device, as an earlier login left it. */
    private String saveRegistered(String name, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "register").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The password is sent already encoded with PasswordUtils, the same form that is saved
            // on the device below, so the server stores what a later login from the device sends.
            out.write(("account=" + name + "&password=" + PasswordUtils.encode(password)).getBytes(StandardCharsets.UTF_8));
        }
        String json = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The regex keeps only the digits of the "id" field: a body containing "id":"10001" gives
        // "10001". If no id matches, replaceAll returns the whole body unchanged.
        String uid = json.replaceAll(".*\"id\":\"(\\d+)\".*", "$1");
        // The token "old" is deliberate: after a successful login the test checks that the saved
        // token is no longer "old".
        AccountDao.saveAccount(uid, name, PasswordUtils.encode(password), "old", text("wy_login_type_wk_account"), "");
        return uid;
    }

    private ViewGroup openAccountList() {
        click("wy_switch_account_ll");
        // Robolectric's application shadow returns the most recently shown popup; the isShowing
        // assertion makes sure the list really opened from this click.
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return (ViewGroup) popup.getContentView();
    }

    private static String rowName(ViewGroup list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(ResourceUtils.getId("wy_item_account_tv", "id"))).getText().toString();
    }

    private void login() {
        click("wy_login_btn");
        // After the click the clock is advanced by the wy_delayed_login_duration integer resource,
        // the delay the test allows between pressing login and the login taking place.
        advance(ResourceUtils.getInteger(ResourceUtils.getId("wy_delayed_login_duration", "integer")));
    }

    @Test
    public void chooseAnotherAccountAndLogIn() throws Exception {
        privacySeen();
        String first = saveRegistered("alice", "secret1");
        saveRegistered("bob", "secret2");
        start();
        waitForScreen(SwitchLoggedinAccountFragment.class);
        assertEquals("bob", this.<TextView>view("xx_account_tv").getText().toString());

        ViewGroup list = openAccountList();
        // bob was saved second but is listed first, so the popup puts the newest account at row 0
        // and alice at row 1.
        assertEquals("bob", rowName(list, 0));
        assertEquals("alice", rowName(list, 1));
        list.getChildAt(1).performClick();
        assertEquals("alice", this.<TextView>view("xx_account_tv").getText().toString());

        login();
        waitFor(() -> !heard.isEmpty());
        AccountInfo saved = new AccountModelImpl().loadAccounts().get(0);
        assertEquals("alice", saved.getAccount());
        // A successful login replaces the saved token, so it must differ from "old", and the heard
        // entry must read "success", alice's uid and that new token.
        assertNotEquals("old", saved.getToken());
        assertEquals("success " + first + " " + saved.getToken(), heard.get(0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void removedAccountLeavesListAndDeviceAndSelection() throws Exception {
        saveRegistered("alice", "secret1");
        saveRegistered("bob", "secret2");
        start();
        waitForScreen(SwitchLoggedinAccountFragment.class);
        openAccountList().getChildAt(1).performClick();
        assertEquals("alice", this.<TextView>view("xx_account_tv").getText().toString());
        ViewGroup list = openAccountList();
        // Deleting alice, who is the selected account at row 1, must remove her row from the open
        // popup and move the selection to bob.
        list.getChildAt(1).findViewById(ResourceUtils.getId("wy_item_delete_iv", "id")).performClick();
        assertEquals(1, list.getChildCount());
        assertEquals("bob", rowName(list, 0));
        assertEquals("bob", this.<TextView>view("xx_account_tv").getText().toString());

        // A fresh start shows the deletion reached the device and not only the list: only bob is
        // loaded.
        start();
        waitForScreen(SwitchLoggedinAccountFragment.class);
        List<AccountInfo> left = new AccountModelImpl().loadAccounts();
        assertEquals(1, left.size());
        assertEquals("bob", left.get(0).getAccount());
        // Deleting the last saved account leaves nothing to switch to, so the first-login screen
        // must follow and the device list must be empty.
        openAccountList().getChildAt(0).findViewById(ResourceUtils.getId("wy_item_delete_iv", "id")).performClick();
        waitForScreen(FirstLoginFragment.class);
        assertTrue(new AccountModelImpl().loadAccounts().isEmpty());
    }

    @Test
    public void failedLoginShowsServerMessageAndOtherWayOpensFirstLogin() throws Exception {
        String uid = saveRegistered("carol", "right");
        // carol is saved again under the same uid with a wrong password, so the login below must
        // fail with the server's "Wrong account or password" message.
        AccountDao.saveAccount(uid, "carol", PasswordUtils.encode("wrong"), "old", text("wy_login_type_wk_account"), "");
        start();
        waitForScreen(SwitchLoggedinAccountFragment.class);
        login();
        waitFor(() -> "Wrong account or password".equals(toast()));
        // A failed password login reports nothing to the game and keeps the activity open.
        assertTrue(heard.isEmpty());
        assertFalse(activity.isFinishing());

        click("wy_other_login_way_iv");
        FirstLoginFragment first = waitForScreen(FirstLoginFragment.class);
        // Reaching first login from the switch screen must pass isSwitchAccount=true in the
        // fragment's arguments.
        assertTrue(first.getArguments().getBoolean("isSwitchAccount"));
    }
}
