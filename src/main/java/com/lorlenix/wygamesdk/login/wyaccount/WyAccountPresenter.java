package com.lorlenix.wygamesdk.login.wyaccount;

import android.text.TextUtils;

import com.lorlenix.wygamesdk.utils.PasswordUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

/**
 * Logs in or registers with the account and password of the account screen. The answers go to
 * the WyAccountRegisterOrLoginView.LoginObserver and RegisterObserver.
 */
public class WyAccountPresenter implements WyAccountRegisterOrLoginPresenter {
    private final WyAccountRegisterOrLoginView view;
    private final WyAccountContract model;

    public WyAccountPresenter(WyAccountRegisterOrLoginView view, WyAccountContract model) {
        this.view = view;
        this.model = model;
        view.setPresenter(this);
    }

    @Override
    public void start() {
    }

    /**
     * An empty account or password stops here with a message; else the request goes out after
     * the screen's delay.
     */
    @Override
    public void registerOrLogin() {
        if (TextUtils.isEmpty(view.getAccount()) || TextUtils.isEmpty(view.getPassword())) {
            view.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_account_or_pwd_empty", "string")));
            return;
        }
        view.delayLogin();
    }

    /**
     * The password is sent, and saved on the device, in its PasswordUtils form.
     */
    @Override
    public void onDelayedLogin(boolean isLogin) {
        String account = view.getAccount();
        String password = PasswordUtils.encode(view.getPassword());
        if (isLogin) {
            model.login(account, password, new WyAccountRegisterOrLoginView.LoginObserver(view, account, password));
        } else {
            model.register(account, password, new WyAccountRegisterOrLoginView.RegisterObserver(view, account, password));
        }
    }
}
