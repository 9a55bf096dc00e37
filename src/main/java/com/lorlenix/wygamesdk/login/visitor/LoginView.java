package com.lorlenix.wygamesdk.login.visitor;

import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;

/**
 * The visitor screen as VisitorLoginPresenter and the LoginView$1..3 observers report to it: each
 * report is one of the screen's VisitorView steps.
 */
public interface LoginView extends VisitorModel.VisitorView {

    /** A new visitor: show the screenshot and countdown, then the server's actions. */
    default void onVisitorLoginSuccess(AccountInfo accountInfo, ResultLoginBody result) {
        prepareLogin(accountInfo, result);
    }

    /** A saved or WeChat account: the server's actions follow at once. */
    default void onLoginSuccess(AccountInfo accountInfo, ResultLoginBody result) {
        handleLoginResult(accountInfo, result);
    }

    /** The saved token is stale: the player chooses an account again. */
    default void relogin(AccountInfo accountInfo) {
        showSwitchAccount(accountInfo);
    }

    default void showLoginResult(boolean isSuccess, AccountInfo account, String msg) {
        finishLogin(isSuccess, account, msg);
    }

    default void onVisitorLoginFail() {
        onBack();
    }

    static LoginView getView(LoginView view) {
        return view;
    }

    static void handleVisitorLogin(LoginView view, AccountInfo accountInfo, ResultLoginBody result) {
        view.onVisitorLoginSuccess(accountInfo, result);
    }

    static void handleWeixinLogin(LoginView view, AccountInfo accountInfo, ResultLoginBody result) {
        view.onLoginSuccess(accountInfo, result);
    }

    static void handleAccountLogin(LoginView view, AccountInfo accountInfo, ResultLoginBody result) {
        view.onLoginSuccess(accountInfo, result);
    }
}
