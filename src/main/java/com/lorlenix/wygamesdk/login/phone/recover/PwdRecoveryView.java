/*
 * Screen operations the recovery presenter calls: reading the phone, code and new password,
 * starting the code countdown, showing the reset result or a message, and closing.
 */
package com.lorlenix.wygamesdk.login.phone.recover;

import com.lorlenix.wygamesdk.base.BaseView;

/**
 * The recovery screen as RecoverPwdPresenterImpl drives it.
 */
public interface PwdRecoveryView extends BaseView<PwdRecoveryPresenter> {
    void startCountDown();

    /**
     * Receives the account and password the reset produced, so the screen can show them.
     */
    void showResetResult(String account, String password);

    String getPhoneNum();

    String getCode();

    String getPassword();

    void showMsg(String msg);

    void closeFragment();
}
