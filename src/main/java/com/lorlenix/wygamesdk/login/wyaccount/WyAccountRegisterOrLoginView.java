package com.lorlenix.wygamesdk.login.wyaccount;

import com.lorlenix.wygamesdk.base.BaseView;
import com.lorlenix.wygamesdk.bean.AccountInfo;

public interface WyAccountRegisterOrLoginView extends BaseView<WyAccountRegisterOrLoginPresenter> {
    void showRealNameFragment(AccountInfo accountInfo, boolean isCoerce);
    void onLoginSuccess(boolean isFastLogin, AccountInfo accountInfo, String token);
    void showBindPhoneFragment(AccountInfo accountInfo, String actionType);
    void hideLoggingDialog();
    void delayLogin();
    String getAccount();
    String getPassword();
    void showMsg(String msg);
}
