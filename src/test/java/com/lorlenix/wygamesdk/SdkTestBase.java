/*
 * Base class for the login tests. startServer runs before each test: it starts a fresh GameServer
 * on a free port, points SdkConfig at it, and resets the static config and callbacks that an
 * earlier test may have changed. It also sets the game's listeners to append lines such as
 * "register <uid> <token>" and "success <uid> <token>" to heard. The helpers act on whichever
 * fragment sits in the content container: view looks ids up by resource name, click and type drive
 * them, and waitFor and advance run the main looper so posted work and server answers are
 * processed.
 */
package com.lorlenix.wygamesdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.login.LoginActivity;
import com.lorlenix.wygamesdk.utils.ConfigManager;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.GameServer;

/**
 * Runs the login activity under Robolectric against the game-server stand-in on loopback, the way
 * a game starts it, and records what the game hears.
 */
public abstract class SdkTestBase {
    protected GameServer server;
    protected ActivityController<LoginActivity> controller;
    protected LoginActivity activity;
    /**
     * The callbacks in the order they arrive; tests assert on its size and its entries.
     */
    protected final List<String> heard = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        ResourceUtils.init(RuntimeEnvironment.getApplication());
        server = GameServer.start(0);
        SdkConfig.serverUrl = server.url();
        SdkConfig.userAgreementUrl = null;
        SdkConfig.userPrivacyUrl = null;
        SdkConfig.disableRegister = false;
        WyGameHandler.notifyLoginEarly = false;
        WyGame.sRegisterAccountListener = info -> heard.add("register " + info.getUid() + " " + info.getToken());
        WyGame.sIResultRealName = null;
        WyGameHandler.loginListener = new WyGameHandler.ILoginListener() {
            @Override
            public void onSuccess(LoginInfo info) {
                heard.add("success " + info.getUid() + " " + info.getToken());
            }

            @Override
            public void onFail(String msg) {
                heard.add("fail " + msg);
            }
        };
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected LoginActivity start(Intent intent) {
        // setup takes the activity through create, start and resume, and each start replaces both
        // controller and activity.
        controller = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        activity = controller.get();
        // Runs the posted work once, so the first screen is in place before the test looks at it.
        idle();
        return activity;
    }

    protected LoginActivity start() {
        return start(new Intent());
    }

    /** The privacy policy counts as seen, so a login ends at the game's listener. */
    protected void privacySeen() {
        ConfigManager.getInstance().putBoolean("wy_user_privacy_is_show", true);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run (server answers arrive on it) until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // A ten-second wall-clock limit: each round runs the looper and then sleeps 5 ms, so
        // answers from other threads have time to arrive.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper's clock forward, e.g. through a countdown. */
    protected static void advance(long millis) {
        // idleFor moves the looper's clock forward and runs the tasks that fall due within that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    protected Fragment shown() {
        return activity.getFragmentManager().findFragmentById(ResourceUtils.getId("wy_content_fl", "id"));
    }

    protected <T extends Fragment> T waitForScreen(Class<T> type) {
        // The view is also required, because a fragment can be in the container before its view
        // exists.
        waitFor(() -> type.isInstance(shown()) && shown().getView() != null);
        return type.cast(shown());
    }

    protected <T extends View> T view(String id) {
        // T is inferred from the caller, so a wrong type shows up as a ClassCastException where
        // the caller uses the view.
        T view = shown().getView().findViewById(ResourceUtils.getId(id, "id"));
        return view;
    }

    protected void click(String id) {
        // performClick returns false when the view has no click listener, so the assert catches an
        // id that does nothing, and idle then runs what the click posted.
        assertTrue(id + " clicked", view(id).performClick());
        idle();
    }

    protected void type(String id, String text) {
        this.<TextView>view(id).setText(text);
    }

    protected static String text(String name) {
        return ResourceUtils.getString(ResourceUtils.getId(name, "string"));
    }

    protected static String toast() {
        // The text of the latest toast, or null if none has been shown.
        return ShadowToast.getTextOfLatestToast();
    }
}
