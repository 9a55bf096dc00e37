package com.lorlenix.wygamesdk.common;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateUtils;

import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginActions;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.login.wyaccount.UserAgreementFragment;
import com.lorlenix.wygamesdk.utils.ConfigManager;
import com.lorlenix.wygamesdk.utils.FragmentNavigator;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

import java.util.List;

/**
 * The end of every login: the game's listener hears of it and the login activity closes.
 */
public class WyGameHandler {
    /** The game's listener of the login result. */
    public static ILoginListener loginListener;
    /** When true, the game hears of a successful login as soon as the server accepts it. */
    public static boolean notifyLoginEarly;
    /** The open login activity, set by it. */
    public static Activity loginActivity;

    public interface ILoginListener {
        void onSuccess(LoginInfo loginInfo);

        void onFail(String msg);
    }

    /**
     * On success the privacy policy shows first on a device that has not seen it (its button comes
     * back here); then the listener gets the account's uid and token, unless notifyLoginEarly
     * already told it. On failure it hears the message. Then the login activity closes.
     */
    public static void handleLoginResult(boolean isSuccess, AccountInfo account, String msg) {
        boolean success = isSuccess && account != null;
        if (success && loginActivity != null && !ConfigManager.getInstance().getBoolean("wy_user_privacy_is_show", false)) {
            UserAgreementFragment privacy = UserAgreementFragment.newInstance();
            Bundle bundle = new Bundle();
            bundle.putParcelable(ResourceUtils.getString(ResourceUtils.getId("wy_key_account_info", "string")), account);
            bundle.putBoolean("isUserPrivacy", true);
            privacy.setArguments(bundle);
            FragmentNavigator.showFragment(loginActivity.getFragmentManager(), privacy, ResourceUtils.getId("wy_content_fl", "id"));
            return;
        }
        if (loginListener != null) {
            if (!success) {
                loginListener.onFail(msg);
            } else if (!notifyLoginEarly) {
                loginListener.onSuccess(new LoginInfo(account.getUid(), account.getToken()));
            }
        }
        if (loginActivity != null) {
            loginActivity.finish();
            loginActivity = null;
        }
    }

    /**
     * A login that succeeded; isDirectLogin and the token don't change the result.
     */
    public static void loginSuccess(boolean isDirectLogin, AccountInfo account, String token) {
        handleLoginResult(true, account, "");
    }

    /**
     * What follows a login the server accepted, from its actions: "mobile..." (the bind screen with
     * that key), "real_name" or "real_name_must" (the real-name screen), or "" (the end). An
     * optional bind that was skipped less than a day ago is left out. Also records the subscribe
     * action and, with notifyLoginEarly, tells the game now.
     */
    public static String nextStep(AccountInfo account, List<ResultLoginActions> actions) {
        String mobile = "";
        String realName = "";
        boolean subscribe = false;
        if (actions != null) {
            for (ResultLoginActions action : actions) {
                String must = "1".equals(action.getForce()) ? "_must" : "";
                if ("subscribe".equals(action.getType())) {
                    subscribe = true;
                } else if ("mobile".equals(action.getType())) {
                    mobile = "mobile" + must;
                } else if ("real_name".equals(action.getType())) {
                    realName = "real_name" + must;
                }
            }
        }
        SdkConfig.isSubscribed = subscribe;
        if (notifyLoginEarly && loginListener != null) {
            loginListener.onSuccess(new LoginInfo(account.getUid(), account.getToken()));
        }
        ConfigManager config = ConfigManager.getInstance();
        if (mobile.equals("mobile") && config.getBoolean(ResourceUtils.getString(ResourceUtils.getId("wy_key_no_remind_again", "string")), false)
                && System.currentTimeMillis() - config.getLong("key_no_remind_again_time") < DateUtils.DAY_IN_MILLIS) {
            mobile = "";
        }
        return mobile.isEmpty() || realName.isEmpty() ? mobile + realName : mobile + "&" + realName;
    }
}
