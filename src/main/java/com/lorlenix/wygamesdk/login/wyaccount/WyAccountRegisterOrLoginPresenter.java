package com.lorlenix.wygamesdk.login.wyaccount;

import com.lorlenix.wygamesdk.base.BasePresenter;

/**
 * The account screen's presenter: the button tap, and the request that goes out after the delay.
 */
public interface WyAccountRegisterOrLoginPresenter extends BasePresenter {
    void registerOrLogin();

    void onDelayedLogin(boolean isLogin);
}
