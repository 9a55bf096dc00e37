/*
 * Turns the server's answers to the three kinds of login into calls on the login screen. Each
 * observer casts the emitted item to an OkHttp ResponseBody, reads it as JSON into a
 * ResultLoginBody, then branches on status and user. A success goes through one of the static
 * handle methods to a default method, which forwards to a VisitorView step. The observers differ
 * in what a failure does: the visitor one shows a message and goes back, the WeChat one ends the
 * login as failed, and the account one can also send the player to choose another account.
 */
package com.lorlenix.wygamesdk.login.visitor;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.utils.ErrorNotifier;
import com.lorlenix.wygamesdk.utils.JsonParser;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.ResponseBodyParser;

import okhttp3.ResponseBody;

/**
 * The visitor screen as VisitorLoginPresenter and the observers below report to it: each report is
 * one of the screen's VisitorView steps.
 */
public interface LoginView extends VisitorModel.VisitorView {

    /** A new visitor: show the screenshot and countdown, then the server's actions. */
    default void onVisitorLoginSuccess(AccountInfo accountInfo, ResultLoginBody result) {
        // Only the new-visitor path reaches prepareLogin; WeChat and account successes skip it.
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

    /**
     * The failure branches of the WeChat and account observers call finishLogin directly rather
     * than through this method.
     */
    default void showLoginResult(boolean isSuccess, AccountInfo account, String msg) {
        finishLogin(isSuccess, account, msg);
    }

    /**
     * Leaves the visitor screen without ending the login; the visitor observer does the same for
     * its failures by calling onBack itself.
     */
    default void onVisitorLoginFail() {
        onBack();
    }

    /**
     * Returns its argument unchanged; the observers reach the screen through it.
     */
    static LoginView getView(LoginView view) {
        return view;
    }

    /**
     * These are the entry points the observers use on success; each forwards to a default method,
     * so an implementing screen can override that step.
     */
    static void handleVisitorLogin(LoginView view, AccountInfo accountInfo, ResultLoginBody result) {
        view.onVisitorLoginSuccess(accountInfo, result);
    }

    /**
     * WeChat and account successes share onLoginSuccess.
     */
    static void handleWeixinLogin(LoginView view, AccountInfo accountInfo, ResultLoginBody result) {
        view.onLoginSuccess(accountInfo, result);
    }

    static void handleAccountLogin(LoginView view, AccountInfo accountInfo, ResultLoginBody result) {
        view.onLoginSuccess(accountInfo, result);
    }

    /**
     * Handles the answer to a visitor login request. onSubscribe keeps no disposable, so nothing
     * here can cancel the request.
     */
    class VisitorLoginObserver implements Observer {
        final LoginView view;

        VisitorLoginObserver(LoginView view) {
            this.view = view;
        }

        public void onResponse(ResponseBody responseBody) {
            try {
                ResultLoginBody loginBody = JsonParser.fromJson(ResponseBodyParser.readString(responseBody), ResultLoginBody.class);
                if (loginBody != null) {
                    // A null status throws here and, like any parsing exception, ends in the catch
                    // below with the generic failure message.
                    if (loginBody.getStatus().equals("ok")) {
                        if (loginBody.getUser() != null) {
                            // "1" means the server made the visitor account for this request, so
                            // the registration is reported once. A missing created field throws
                            // and falls to the catch.
                            if (loginBody.getUser().getCreated().equals("1")) {
                                /*fusion注册成功接口*/
                                FusionUtil.getInstance().fusionRegister("visitor");
                            }
                            // The account takes the server's id, name, password and token, an
                            // empty phone and the current time.
                            AccountInfo accountInfo = new AccountInfo(loginBody.getUser().getId(), loginBody.getUser().getName(), loginBody.getUser().getPassword(), loginBody.getUser().getToken(), ResourceUtils.getString(ResourceUtils.getId("login_type_visitor", "string")), "", System.currentTimeMillis());
                            LoginView.handleVisitorLogin(this.view, accountInfo, loginBody);
                        } else {
                            // An ok status without a user counts as a failed login.
                            LoginView.getView(this.view).showMsg(ResourceUtils.getString(ResourceUtils.getId("login_fail", "string")));
                            LoginView.getView(this.view).onBack();
                        }
                    } else {
                        // The server's own errmsg is both shown and passed to ErrorNotifier before
                        // going back.
                        LoginView.getView(this.view).showMsg(loginBody.getErrmsg());
                        ErrorNotifier.notifyError(loginBody.getErrmsg());
                        LoginView.getView(this.view).onBack();
                    }
                } else {
                    LoginView.getView(this.view).showMsg(ResourceUtils.getString(ResourceUtils.getId("login_fail", "string")));
                    LoginView.getView(this.view).onBack();
                }
            } catch (Exception e) {
                e.printStackTrace();
                LoginView.getView(this.view).showMsg(ResourceUtils.getString(ResourceUtils.getId("login_fail", "string")));
                LoginView.getView(this.view).onBack();
            }

        }

        @Override
        public void onSubscribe(Disposable disposable) {
        }

        /**
         * The stream must emit ResponseBody items. The cast sits outside onResponse's try, so any
         * other type throws from here instead of showing the failure message.
         */
        @Override
        public void onNext(Object o) {
            onResponse((ResponseBody) o);
        }

        /**
         * A network or stream error is handled like a failed answer: generic message, then back.
         */
        @Override
        public void onError(Throwable e) {
            LoginView.getView(this.view).showMsg(ResourceUtils.getString(ResourceUtils.getId("login_fail", "string")));
            LoginView.getView(this.view).onBack();
        }

        @Override
        public void onComplete() {
        }
    }

    /**
     * Handles the answer to a WeChat login. It parses like the visitor observer, but every failure
     * ends the whole login through finishLogin with a null account instead of going back. A new
     * account is reported as "weixin".
     */
    class WeixinLoginObserver implements Observer {
        final LoginView view;

        WeixinLoginObserver(LoginView view) {
            this.view = view;
        }

        public void onResponse(ResponseBody responseBody) {
            try {
                ResultLoginBody loginBody = JsonParser.fromJson(ResponseBodyParser.readString(responseBody), ResultLoginBody.class);
                if (loginBody != null) {
                    if (loginBody.getStatus().equals("ok")) {
                        if (loginBody.getUser() != null) {
                            if (loginBody.getUser().getCreated().equals("1")) {
                                /*fusion注册成功接口*/
                                FusionUtil.getInstance().fusionRegister("weixin");
                            }
                            AccountInfo accountInfo = new AccountInfo(loginBody.getUser().getId(), loginBody.getUser().getName(), loginBody.getUser().getPassword(), loginBody.getUser().getToken(), ResourceUtils.getString(ResourceUtils.getId("login_type_visitor", "string")), "", System.currentTimeMillis());
                            // Unlike a new visitor, this account goes straight on to the server's
                            // actions.
                            LoginView.handleWeixinLogin(this.view, accountInfo, loginBody);
                        } else {
                            LoginView.getView(this.view).finishLogin(false, null, ResourceUtils.getString(ResourceUtils.getId("login_fail", "string")));
                        }
                    } else {
                        ErrorNotifier.notifyError(loginBody.getErrmsg());
                        LoginView.getView(this.view).finishLogin(false, null, loginBody.getErrmsg());
                    }
                } else {
                    LoginView.getView(this.view).finishLogin(false, null, ResourceUtils.getString(ResourceUtils.getId("login_fail", "string")));
                }
            } catch (Exception e) {
                e.printStackTrace();
                LoginView.getView(this.view).finishLogin(false, null, ResourceUtils.getString(ResourceUtils.getId("login_fail", "string")));
            }

        }

        @Override
        public void onSubscribe(Disposable disposable) {
        }

        @Override
        public void onNext(Object o) {
            onResponse((ResponseBody) o);
        }

        @Override
        public void onError(Throwable e) {
            LoginView.getView(this.view).finishLogin(false, null, ResourceUtils.getString(ResourceUtils.getId("login_fail", "string")));
        }

        @Override
        public void onComplete() {
        }
    }

    /**
     * Handles the answer to a login with an account saved on the device. info is that account; it
     * is updated in place and then handed on.
     */
    class AccountLoginObserver implements Observer {
        final LoginView view;
        final AccountInfo info;

        AccountLoginObserver(LoginView view, AccountInfo accountInfo) {
            this.view = view;
            this.info = accountInfo;
        }

        public void onResponse(ResponseBody responseBody) {
            try {
                ResultLoginBody loginBody = JsonParser.fromJson(ResponseBodyParser.readString(responseBody), ResultLoginBody.class);
                if(loginBody != null) {
                    if(loginBody.getStatus().equals("ok")) {
                        if(loginBody.getUser() != null) {
                            // Only uid and token come from the server. The phone is cleared, and
                            // every other field keeps its saved value.
                            this.info.setUid(loginBody.getUser().getId());
                            this.info.setToken(loginBody.getUser().getToken());
                            this.info.setPhone("");
                            LoginView.handleAccountLogin(this.view, this.info, loginBody);
                        } else {
                            // Here only a message shows. The login neither ends nor goes back, so
                            // the screen stays where it is.
                            LoginView.getView(this.view).showMsg(ResourceUtils.getString(ResourceUtils.getId("login_fail", "string")));
                        }
                    } else if(loginBody.getStatus().equals("relogin")) {
                        // relogin means the saved token no longer works. After the message, the
                        // player is sent to choose an account, with info passed along.
                        LoginView.getView(this.view).showMsg(loginBody.getErrmsg());
                        ErrorNotifier.notifyError(loginBody.getErrmsg());
                        LoginView.getView(this.view).showSwitchAccount(this.info);
                    } else {
                        // Any other status ends the login as failed with the server's message.
                        ErrorNotifier.notifyError(loginBody.getErrmsg());
                        LoginView.getView(this.view).finishLogin(false, null, loginBody.getErrmsg());
                    }
                } else {
                    LoginView.getView(this.view).finishLogin(false, null, ResourceUtils.getString(ResourceUtils.getId("login_fail", "string")));
                }
            } catch (Exception e) {
                e.printStackTrace();
                LoginView.getView(this.view).finishLogin(false, null, ResourceUtils.getString(ResourceUtils.getId("login_fail", "string")));
            }

        }

        @Override
        public void onSubscribe(Disposable disposable) {
        }

        @Override
        public void onNext(Object o) {
            onResponse((ResponseBody) o);
        }

        @Override
        public void onError(Throwable e) {
            // A request error ends the login with the generic message. onComplete adds nothing,
            // since the answer is fully handled in onNext.
            LoginView.getView(this.view).finishLogin(false, null, ResourceUtils.getString(ResourceUtils.getId("login_fail", "string")));
        }

        @Override
        public void onComplete() {
        }

    }
}
