/*
 * Adds three short names and routes VisitorModel.VisitorPresenter's loginVisitor,
 * loginWithSavedAccount and loginWithWeixin to them, so an implementation writes only login,
 * visitorLogin and wechatLogin.
 */
package com.lorlenix.wygamesdk.login.visitor;

import com.lorlenix.wygamesdk.bean.AccountInfo;

/**
 * VisitorLoginPresenter's flows under the names the visitor screen calls them by.
 */
public interface VisitorPresenter extends VisitorModel.VisitorPresenter {
    void login(AccountInfo accountInfo);

    void visitorLogin();

    void wechatLogin(String code);

    @Override
    default void loginVisitor() {
        visitorLogin();
    }

    @Override
    default void loginWithSavedAccount(AccountInfo account) {
        login(account);
    }

    @Override
    default void loginWithWeixin(String temporaryCode) {
        wechatLogin(temporaryCode);
    }
}
