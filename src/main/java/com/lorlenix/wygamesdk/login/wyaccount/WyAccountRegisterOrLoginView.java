/*
 * Declares what the register/login screen must provide and supplies, as static helpers and two
 * nested observers, the handling of the server's replies. A LoginObserver or RegisterObserver
 * holds the view and the entered account and password. It parses the response body as JSON and, on
 * an "ok" status with a user, builds an AccountInfo, lets handleLoginResult pick the next screen,
 * then saves the account through AccountDao. Every failure path shows a message through onError
 * and closes the dialog through onRequestFinished. Register replies also report a newly created
 * account before following the login path.
 */
package com.lorlenix.wygamesdk.login.wyaccount;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.base.BaseView;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.bean.result.ResultRegister.ResultRegisterBody;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.utils.ErrorNotifier;
import com.lorlenix.wygamesdk.utils.JsonParser;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.ResponseBodyParser;

import okhttp3.ResponseBody;
import sdk.core.data.db.AccountDao;

public interface WyAccountRegisterOrLoginView extends BaseView<WyAccountRegisterOrLoginPresenter> {
    void showRealNameFragment(AccountInfo accountInfo, boolean isCoerce);
    void onLoginSuccess(boolean isDirectLogin, AccountInfo accountInfo, String token);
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
     * What the login and register observers of WyAccountPresenter (below) call on the screen.
     */
    static WyAccountRegisterOrLoginView getView(WyAccountRegisterOrLoginView view) {
        // Returns its argument unchanged, so calls made through it reach the same view the
        // observer holds.
        return view;
    }

    /**
     * The server's actions follow the login: bind a phone, real name, or the end.
     */
    static void handleLoginResult(WyAccountRegisterOrLoginView view, AccountInfo accountInfo, ResultLoginBody result) {
        view.hideLoggingDialog();
        // The dialog closes before navigation. A step starting with "mobile" opens phone binding
        // with the step as action type. Any other non-empty step opens real name, made compulsory
        // when it ends with "_must". An empty step ends as a login that is not direct, using the
        // token in accountInfo. For example, "mobile_must" still goes to phone binding, because
        // the prefix is checked first.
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
        // A created value of "1", when a listener is set, reports the new uid and token to the
        // game. The register body is then passed as a login body, which the signature accepts
        // because ResultRegisterBody is a ResultLoginBody, so its actions take the same steps.
        if ("1".equals(result.getUser().getCreated()) && WyGame.sRegisterAccountListener != null) {
            WyGame.sRegisterAccountListener.onRegister(new LoginInfo(accountInfo.getUid(), accountInfo.getToken()));
        }
        handleLoginResult(view, accountInfo, result);
    }

    static void saveAccount(WyAccountRegisterOrLoginView view, String uid, String account, String password, String token, String phone) {
        // Stores the account under the wy_login_type_wk_account string whatever the caller is,
        // with the given phone.
        AccountDao.saveAccount(uid, account, password, token,
                ResourceUtils.getString(ResourceUtils.getId("wy_login_type_wk_account", "string")), phone);
    }

    class LoginObserver implements Observer<ResponseBody>
    {
        final WyAccountRegisterOrLoginView owner;
        /**
         * The entered account and password, kept so that the AccountInfo and the saved record use
         * what was typed rather than values from the reply.
         */
        final String account;
        final String password;

        LoginObserver(final WyAccountRegisterOrLoginView owner, final String account, final String password) {
            this.owner = owner;
            this.account = account;
            this.password = password;
        }

        @Override
        public void onSubscribe(final Disposable d) {
        }

        @Override
        public void onNext(final ResponseBody responseBody) {
            try {
                final ResultLoginBody resultLoginBody = JsonParser.fromJson(ResponseBodyParser.readString(responseBody), ResultLoginBody.class);
                if (resultLoginBody != null) {
                    if (resultLoginBody.getStatus().equals("ok")) {
                        if (resultLoginBody.getUser() != null) {
                            // AccountInfo takes the id and token from the reply, the entered
                            // account and password, the login_type_wk_account string, an empty
                            // phone and the current time in milliseconds. The next screen is
                            // chosen before the account is saved, so an exception while navigating
                            // jumps to the catch block and the account is not stored.
                            final AccountInfo accountInfo = new AccountInfo(resultLoginBody.getUser().getId(), account, password, resultLoginBody.getUser().getToken(), ResourceUtils.getString(ResourceUtils.getId("login_type_wk_account", "string")), "", System.currentTimeMillis());
                            WyAccountRegisterOrLoginView.handleLoginResult(owner, accountInfo, resultLoginBody);
                            WyAccountRegisterOrLoginView.saveAccount(owner, resultLoginBody.getUser().getId(), account, password, resultLoginBody.getUser().getToken(), "");
                        }
                        else {
                            WyAccountRegisterOrLoginView.getView(owner).onError(ResourceUtils.getString(ResourceUtils.getId("login_fail_please_check_network", "string")));
                            WyAccountRegisterOrLoginView.getView(owner).onRequestFinished();
                        }
                    }
                    else {
                        // A non-ok status shows the server's errmsg and also passes it to
                        // ErrorNotifier.
                        ErrorNotifier.notifyError(resultLoginBody.getErrmsg());
                        WyAccountRegisterOrLoginView.getView(owner).onError(resultLoginBody.getErrmsg());
                        WyAccountRegisterOrLoginView.getView(owner).onRequestFinished();
                    }
                }
                else {
                    WyAccountRegisterOrLoginView.getView(owner).onError(ResourceUtils.getString(ResourceUtils.getId("login_fail_please_check_network", "string")));
                    WyAccountRegisterOrLoginView.getView(owner).onRequestFinished();
                }
            }
            catch (Exception ex) {
                // Any parse or handling error, including one thrown after a successful reply, ends
                // with the same network message as a transport failure.
                ex.printStackTrace();
                WyAccountRegisterOrLoginView.getView(owner).onError(ResourceUtils.getString(ResourceUtils.getId("login_fail_please_check_network", "string")));
                WyAccountRegisterOrLoginView.getView(owner).onRequestFinished();
            }
        }

        @Override
        public void onError(final Throwable t) {
            // Transport errors show the generic network message, never a server one.
            WyAccountRegisterOrLoginView.getView(owner).onError(ResourceUtils.getString(ResourceUtils.getId("login_fail_please_check_network", "string")));
            WyAccountRegisterOrLoginView.getView(owner).onRequestFinished();
        }

        @Override
        public void onComplete() {
        }
    }

    class RegisterObserver implements Observer<ResponseBody>
    {
        final WyAccountRegisterOrLoginView owner;
        final String account;
        final String password;

        RegisterObserver(final WyAccountRegisterOrLoginView owner, final String account, final String password) {
            this.owner = owner;
            this.account = account;
            this.password = password;
        }

        @Override
        public void onSubscribe(final Disposable d) {
        }

        @Override
        public void onNext(final ResponseBody responseBody) {
            try {
                final ResultRegisterBody resultRegisterBody = JsonParser.fromJson(ResponseBodyParser.readString(responseBody), ResultRegisterBody.class);
                if (resultRegisterBody != null) {
                    if (resultRegisterBody.getStatus().equals("ok")) {
                        if (resultRegisterBody.getUser() != null) {
                            // A created value of "1" marks a new account, which is also reported
                            // to FusionUtil; handleRegisterResult checks the same value again for
                            // the game listener. A null created value throws here and ends with
                            // the register_exception message.
                            if (resultRegisterBody.getUser().getCreated().equals("1")) {
                                FusionUtil.getInstance().fusionRegister("WyAccount");
                            }
                            final AccountInfo accountInfo = new AccountInfo(resultRegisterBody.getUser().getId(), account, password, resultRegisterBody.getUser().getToken(), ResourceUtils.getString(ResourceUtils.getId("login_type_wk_account", "string")), "", System.currentTimeMillis());
                            WyAccountRegisterOrLoginView.handleRegisterResult(owner, accountInfo, resultRegisterBody);
                            WyAccountRegisterOrLoginView.saveAccount(owner, resultRegisterBody.getUser().getId(), account, password, resultRegisterBody.getUser().getToken(), "");
                        }
                        else {
                            WyAccountRegisterOrLoginView.getView(owner).onError(ResourceUtils.getString(ResourceUtils.getId("register_exception", "string")));
                            WyAccountRegisterOrLoginView.getView(owner).onRequestFinished();
                        }
                    }
                    else {
                        WyAccountRegisterOrLoginView.getView(owner).onError(resultRegisterBody.getErrmsg());
                        WyAccountRegisterOrLoginView.getView(owner).onRequestFinished();
                        // Here ErrorNotifier runs after the screen is updated, the reverse of the
                        // login order.
                        ErrorNotifier.notifyError(resultRegisterBody.getErrmsg());
                    }
                }
                else {
                    WyAccountRegisterOrLoginView.getView(owner).onError(ResourceUtils.getString(ResourceUtils.getId("register_exception", "string")));
                    WyAccountRegisterOrLoginView.getView(owner).onRequestFinished();
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
                WyAccountRegisterOrLoginView.getView(owner).onError(ResourceUtils.getString(ResourceUtils.getId("register_exception", "string")));
                WyAccountRegisterOrLoginView.getView(owner).onRequestFinished();
            }
        }

        @Override
        public void onError(final Throwable t) {
            // A transport error uses register_fail, while parse errors and bad replies use
            // register_exception.
            WyAccountRegisterOrLoginView.getView(owner).onError(ResourceUtils.getString(ResourceUtils.getId("register_fail", "string")));
            WyAccountRegisterOrLoginView.getView(owner).onRequestFinished();
        }

        @Override
        public void onComplete() {
        }
    }
}
