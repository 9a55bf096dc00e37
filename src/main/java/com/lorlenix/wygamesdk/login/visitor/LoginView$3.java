package com.lorlenix.wygamesdk.login.visitor;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.utils.ErrorNotifier;
import com.lorlenix.wygamesdk.utils.JsonParser;
import com.lorlenix.wygamesdk.utils.ResponseBodyParser;
import com.lorlenix.wygamesdk.utils.StringResUtils;

import okhttp3.ResponseBody;

/**
 * Handles the response for logging in again with a saved account. The passed-in AccountInfo is
 * updated in place.
 */
class LoginView$3 implements Observer {
    final LoginView view;
    final AccountInfo info;

    LoginView$3(LoginView presenter, AccountInfo accountInfo) {
        this.view = presenter;
        this.info = accountInfo;
    }

    public void onResponse(ResponseBody responseBody) {
        try {
            ResultLoginBody loginBody = (ResultLoginBody)JsonParser.fromJson(ResponseBodyParser.readString(responseBody), ResultLoginBody.class);
            if(loginBody != null) {
                if(loginBody.getStatus().equals("ok")) {
                    if(loginBody.getUser() != null) {
                        // The new uid and token replace the saved ones, and the phone is cleared
                        // before the account is handed on.
                        this.info.setUid(loginBody.getUser().getId());
                        this.info.setToken(loginBody.getUser().getToken());
                        this.info.setPhone("");
                        LoginView.handleAccountLogin(this.view, this.info, loginBody);
                    } else {
                        // Without a user, only a message is shown; finishLogin is not called.
                        LoginView.getView(this.view).showMsg(StringResUtils.getString(StringResUtils.getResId("login_fail", "string")));
                    }
                } else if(loginBody.getStatus().equals("relogin")) {
                    LoginView.getView(this.view).showMsg(loginBody.getErrmsg());
                    ErrorNotifier.showError(loginBody.getErrmsg());
                    LoginView.getView(this.view).showSwitchAccount(this.info);
                } else {
                    ErrorNotifier.showError(loginBody.getErrmsg());
                    // Any other status ends the login as failed, with the server message.
                    LoginView.getView(this.view).finishLogin(false, null, loginBody.getErrmsg());
                }
            } else {
                LoginView.getView(this.view).finishLogin(false, null, StringResUtils.getString(StringResUtils.getResId("login_fail", "string")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Parse errors and a missing status end as a failed login with login_fail.
            LoginView.getView(this.view).finishLogin(false, null, StringResUtils.getString(StringResUtils.getResId("login_fail", "string")));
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
        LoginView.getView(this.view).finishLogin(false, null, StringResUtils.getString(StringResUtils.getResId("login_fail", "string")));
    }

    @Override
    public void onComplete() {
    }

}
