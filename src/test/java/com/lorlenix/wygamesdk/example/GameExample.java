package com.lorlenix.wygamesdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's example: a game starts the SDK's login and hears the result. Run it with
 * `mvn -B test -Dtest=GameExample` while the game-server stand-in runs (README); -Dserver=URL
 * points it elsewhere on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void gameStartsTheLogin() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        // The game's part: the server's address, the listener, and the login activity.
        SdkConfig.serverUrl = System.getProperty("server", "http://127.0.0.1:8765/");
        WyGameHandler.loginListener = new WyGameHandler.ILoginListener() {
            @Override
            public void onSuccess(LoginInfo info) {
                System.out.println("game: logged in as uid " + info.getUid() + ", token " + info.getToken());
            }

            @Override
            public void onFail(String msg) {
                System.out.println("game: login failed: " + msg);
            }
        };
        game.startActivity(new Intent(game, LoginActivity.class));

        // Here the player would use the SDK's screens; this run shows which one opened.
        Intent started = shadowOf(game).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("SDK shows: " + login.getFragmentManager()
                .findFragmentById(login.getResources().getIdentifier("wy_content_fl", "id", login.getPackageName()))
                .getClass().getSimpleName());
    }
}
