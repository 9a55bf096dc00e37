package com.lorlenix.wygamesdk.login.wyaccount;

import com.lorlenix.wygamesdk.base.BaseView;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.bean.result.ResultRegister.ResultRegisterBody;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

import sdk.core.data.db.AccountDao;

public interface WyAccountRegisterOrLoginView extends BaseView<WyAccountRegisterOrLoginPresenter> {
    void showRealNameFragment(AccountInfo accountInfo, boolean isCoerce);
    void onLoginSuccess(boolean isFastLogin, AccountInfo accountInfo, String token);
    void showBindPhoneFragment(AccountInfo accountInfo, String actionType);
    void hideLoggingDialog();
    void delayLogin();
    String getAccount();
    String getPassword();
    void showMsg(String msg);

    /** A failed request: its message shows. */
    default void onError(String msg) {
        showMsg(msg);
    }

    /** The request is over: the loading dialog closes. */
    default void onRequestFinished() {
        hideLoggingDialog();
    }

    /*
     * What the login ($1) and register ($2) observers of WyAccountPresenter call on the screen.
     */
    static WyAccountRegisterOrLoginView getView(WyAccountRegisterOrLoginView view) {
        return view;
    }

    /**
     * The server's actions follow the login: bind a phone, real name, or the end.
     */
    static void handleLoginResult(WyAccountRegisterOrLoginView view, AccountInfo accountInfo, ResultLoginBody result) {
        view.hideLoggingDialog();
        String step = WyGameHandler.nextStep(accountInfo, result.getActions());
        if (step.startsWith("mobile")) {
            view.showBindPhoneFragment(accountInfo, step);
        } else if (!step.isEmpty()) {
            view.showRealNameFragment(accountInfo, step.endsWith("_must"));
        } else {
            view.onLoginSuccess(false, accountInfo, accountInfo.getToken());
        }
    }

    /**
     * A new account is reported to the game's register listener, then handled as a login.
     */
    static void handleRegisterResult(WyAccountRegisterOrLoginView view, AccountInfo accountInfo, ResultRegisterBody result) {
        if ("1".equals(result.getUser().getCreated()) && WyGame.sRegisterAccountListener != null) {
            WyGame.sRegisterAccountListener.onRegister(new LoginInfo(accountInfo.getUid(), accountInfo.getToken()));
        }
        handleLoginResult(view, accountInfo, result);
    }

    static void saveAccount(WyAccountRegisterOrLoginView view, String uid, String account, String password, String token, String phone) {
        AccountDao.saveAccount(uid, account, password, token,
                ResourceUtils.getString(ResourceUtils.getId("wy_login_type_wk_account", "string")), phone);
    }
}
