/*
 * Checks which screen the login activity opens first and what the game's listener hears: the
 * first-login screen on an empty device, the switch screen once accounts are saved, and, for a
 * WeChat code in the intent, exactly one success or one failure message.
 */
package com.lorlenix.wygamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.login.first.FirstLoginFragment;
import com.lorlenix.wygamesdk.login.second.select.SwitchLoggedinAccountFragment;
import com.lorlenix.wygamesdk.login.wyaccount.UserAgreementFragment;
import com.lorlenix.wygamesdk.utils.PasswordUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import sdk.core.data.db.AccountDao;

/**
 * The game starts the login activity; its first screen depends on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends SdkTestBase {

    @Test
    public void freshDeviceShowsFirstLoginAndSavedAccountShowsSwitchScreen() {
        start();
        waitForScreen(FirstLoginFragment.class);

        // Two accounts are saved in this order, yet the assertions below expect the later one
        // ("newer") first, both on the switch screen and in SdkConfig.savedAccounts.
        AccountDao.saveAccount("1", "older", PasswordUtils.encode("pw"), "t1", "account", "");
        AccountDao.saveAccount("2", "newer", PasswordUtils.encode("pw"), "t2", "visitor", "");
        start();
        waitForScreen(SwitchLoggedinAccountFragment.class);
        assertEquals("newer", this.<android.widget.TextView>view("xx_account_tv").getText().toString());
        assertEquals(Arrays.asList("newer", "older"), SdkConfig.savedAccounts);
    }

    /** Success reaches the game once, also when notifyLoginEarly told it first. */
    @Test
    public void gameHearsSuccessOnceAndFailureWithItsMessage() {
        // notifyLoginEarly may tell the game of success before the agreement screen, so the
        // success count is checked before and after the back click and must stay at one each time.
        WyGameHandler.notifyLoginEarly = true;
        start(new Intent().putExtra("wx_login_code", "wx-1"));
        waitForScreen(UserAgreementFragment.class);
        assertEquals(1, heard.stream().filter(h -> h.startsWith("success")).count());
        click("wy_back_login_btn");
        assertEquals(1, heard.stream().filter(h -> h.startsWith("success")).count());
        assertTrue(activity.isFinishing());

        heard.clear();
        // With the server stopped, the same WeChat login must give exactly one heard entry, "fail
        // " plus the wy_login_fail text, and still finish the activity.
        server.stop();
        start(new Intent().putExtra("wx_login_code", "wx-1"));
        waitFor(() -> !heard.isEmpty());
        assertEquals(Arrays.asList("fail " + text("wy_login_fail")), heard);
        assertTrue(activity.isFinishing());
    }
}
