package com.lorlenix.wygamesdk.login.visitor;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.utils.ErrorNotifier;
import com.lorlenix.wygamesdk.utils.JsonParser;
import com.lorlenix.wygamesdk.utils.ResponseBodyParser;
import com.lorlenix.wygamesdk.utils.StringResUtils;

import okhttp3.ResponseBody;

/**
 * Handles the visitor login response. Every failure ends with a message and onBack: a null body, a
 * status other than "ok", a missing user, a parse exception or onError.
 */
class LoginView$1 implements Observer {
    final LoginView view;

    LoginView$1(LoginView presenter) {
        this.view = presenter;
    }

    public void onResponse(ResponseBody responseBody) {
        try {
            // Reading and parsing sit inside the try, so an unreadable or malformed body takes the
            // login_fail path. A missing status or created value throws there too.
            ResultLoginBody loginBody = (ResultLoginBody) JsonParser.fromJson(ResponseBodyParser.readString(responseBody), ResultLoginBody.class);
            if (loginBody != null) {
                if (loginBody.getStatus().equals("ok")) {
                    if (loginBody.getUser() != null) {
                        // A created value of "1" is reported to fusion as a "visitor" registration
                        // before the login is handled.
                        if (loginBody.getUser().getCreated().equals("1")) {
                            /*fusion注册成功接口*/
                            FusionUtil.getInstance().fusionRegister("visitor");
                        }
                        // Stored with the login_type_visitor type and the current time, in
                        // milliseconds.
                        AccountInfo accountInfo = new AccountInfo(loginBody.getUser().getId(), loginBody.getUser().getName(), loginBody.getUser().getPassword(), loginBody.getUser().getToken(), StringResUtils.getString(StringResUtils.getResId("login_type_visitor", "string")), "", System.currentTimeMillis());
                        LoginView.handleVisitorLogin(this.view, accountInfo, loginBody);
                    } else {
                        LoginView.getView(this.view).showMsg(StringResUtils.getString(StringResUtils.getResId("login_fail", "string")));
                        LoginView.getView(this.view).onBack();
                    }
                } else {
                    // The server message goes both to the toast and to ErrorNotifier.
                    LoginView.getView(this.view).showMsg(loginBody.getErrmsg());
                    ErrorNotifier.showError(loginBody.getErrmsg());
                    LoginView.getView(this.view).onBack();
                }
            } else {
                LoginView.getView(this.view).showMsg(StringResUtils.getString(StringResUtils.getResId("login_fail", "string")));
                LoginView.getView(this.view).onBack();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LoginView.getView(this.view).showMsg(StringResUtils.getString(StringResUtils.getResId("login_fail", "string")));
            LoginView.getView(this.view).onBack();
        }

    }

    @Override
    public void onSubscribe(Disposable disposable) {
    }

    @Override
    public void onNext(Object o) {
        // Assumes the stream emits only ResponseBody values.
        onResponse((ResponseBody) o);
    }

    @Override
    public void onError(Throwable e) {
        LoginView.getView(this.view).showMsg(StringResUtils.getString(StringResUtils.getResId("login_fail", "string")));
        LoginView.getView(this.view).onBack();
    }

    @Override
    public void onComplete() {
    }
}
