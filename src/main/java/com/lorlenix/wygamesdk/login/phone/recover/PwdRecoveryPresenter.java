package com.lorlenix.wygamesdk.login.phone.recover;

/**
 * The recovery screen's presenter: RecoverPwdApi's presenter contract under the name the screen
 * uses.
 */
public interface PwdRecoveryPresenter extends RecoverPwdApi.RecoverPwdPresenter {
}
