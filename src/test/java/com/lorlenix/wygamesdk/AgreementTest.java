/*
 * Checks the page that shows the user agreement and the privacy policy, driving the login screens
 * through the shared test base. openRegister reaches the account register form, register submits
 * it and runs the clock through the delayed-login wait, and field reads a text view on the current
 * screen. The first test checks that the privacy page follows a first registration and that a
 * second login skips it. The second test serves pages from a loopback HttpServer and checks which
 * texts come from a URL and which fall back to bundled text.
 */
package com.lorlenix.wygamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.login.first.FirstLoginFragment;
import com.lorlenix.wygamesdk.login.second.select.SwitchLoggedinAccountFragment;
import com.lorlenix.wygamesdk.login.wyaccount.UserAgreementFragment;
import com.lorlenix.wygamesdk.login.wyaccount.WyAccountRegisterOrLoginFragment;
import com.lorlenix.wygamesdk.utils.ConfigManager;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * The user agreement and the privacy policy, bundled or read from a URL.
 */
@RunWith(RobolectricTestRunner.class)
public class AgreementTest extends SdkTestBase {

    /**
     * Starts a fresh activity and must run before register, because the ids register types into
     * belong to the register form.
     */
    void openRegister() {
        start();
        waitForScreen(FirstLoginFragment.class);
        click("wy_account_register_btn");
        waitForScreen(WyAccountRegisterOrLoginFragment.class);
    }

    void register(String account) {
        type("wk_account_et", account);
        type("wy_pwd_et", "secret1");
        click("wy_register_or_login_btn");
        // The wait is read from the integer resource, so the clock moves exactly as far as the
        // screen's own login delay, and advance does this without real sleeping.
        advance(ResourceUtils.getInteger(ResourceUtils.getId("wy_delayed_login_duration", "integer")));
    }

    String field(String id) {
        return this.<TextView>view(id).getText().toString();
    }

    @Test
    public void firstLoginShowsPrivacyPolicyOnce() {
        openRegister();
        register("alice");
        waitForScreen(UserAgreementFragment.class);
        assertEquals(text("wk_user_privacy"), field("wy_user_agreement_title_tv"));
        assertTrue(field("wy_user_agreement_tv").startsWith("Privacy Policy\n"));
        // Only the register line has been heard so far, because the login success is held back
        // until the privacy page is left.
        assertEquals(1, heard.size());
        click("wy_back_login_btn");
        // heard.get(0) is "register <uid> <token>", and dropping its first 9 characters ("register
        // ") leaves "<uid> <token>", so the success line must carry the same uid and token.
        assertEquals("success " + heard.get(0).substring(9), heard.get(1));
        // The stored shown flag is why the second start below goes straight to the login with no
        // privacy page.
        assertTrue(ConfigManager.getInstance().getBoolean("wy_user_privacy_is_show", false));
        assertTrue(activity.isFinishing());

        start();
        waitForScreen(SwitchLoggedinAccountFragment.class);
        click("wy_login_btn");
        advance(ResourceUtils.getInteger(ResourceUtils.getId("wy_delayed_login_duration", "integer")));
        // Three entries are expected: register, the first success, then this login's success.
        waitFor(() -> heard.size() == 3);
        assertTrue(heard.get(2).startsWith("success "));
    }

    @Test
    public void agreementTextsFromUrlOrBundled() throws Exception {
        // Port 0 lets the system choose a free port, and the real port is read back from
        // getAddress to build the base URL.
        HttpServer pages = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        for (String page : new String[]{"agreement", "privacy"}) {
            pages.createContext("/" + page, ex -> {
                byte[] body = ("Loopback " + page).getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            });
        }
        pages.start();
        String base = "http://127.0.0.1:" + pages.getAddress().getPort() + "/";
        try {
            openRegister();
            // A null URL should show bundled text, a served path should show its loopback body,
            // and a path with no context gets a 404 and should fall back to bundled text.
            for (String url : new String[]{null, base + "agreement", base + "missing"}) {
                SdkConfig.userAgreementUrl = url;
                click("wy_register_hint_user_agreement_tv");
                waitForScreen(UserAgreementFragment.class);
                assertEquals(text("wy_user_agreement"), field("wy_user_agreement_title_tv"));
                String expected = (base + "agreement").equals(url) ? "Loopback agreement" : "User Agreement\n";
                // waitFor is used here rather than a single assert, because text from a URL
                // arrives asynchronously.
                waitFor(() -> field("wy_user_agreement_tv").startsWith(expected));
                click("wy_back_login_btn");
                waitForScreen(WyAccountRegisterOrLoginFragment.class);
            }

            // This is set before registering, so the privacy page that follows this registration
            // loads from the server.
            SdkConfig.userPrivacyUrl = base + "privacy";
            register("carol");
            waitForScreen(UserAgreementFragment.class);
            waitFor(() -> field("wy_user_agreement_tv").equals("Loopback privacy"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            pages.stop(0);
        }
    }
}
