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
 * Handles the WeChat login response. Failures end in finishLogin(false, null, msg) rather than
 * onBack, so the result is reported instead of just returning.
 */
class LoginView$2 implements Observer {
    final LoginView view;

    LoginView$2(LoginView presenter) {
        this.view = presenter;
    }

    public void onResponse(ResponseBody responseBody) {
        try {
            ResultLoginBody loginBody = (ResultLoginBody) JsonParser.fromJson(ResponseBodyParser.readString(responseBody), ResultLoginBody.class);
            if (loginBody != null) {
                if (loginBody.getStatus().equals("ok")) {
                    if (loginBody.getUser() != null) {
                        // A created value of "1" is reported to fusion as a "weixin" registration.
                        if (loginBody.getUser().getCreated().equals("1")) {
                            /*fusion注册成功接口*/
                            FusionUtil.getInstance().fusionRegister("weixin");
                        }
                        // The account is still stored with the login_type_visitor type, the same
                        // as a visitor login.
                        AccountInfo accountInfo = new AccountInfo(loginBody.getUser().getId(), loginBody.getUser().getName(), loginBody.getUser().getPassword(), loginBody.getUser().getToken(), StringResUtils.getString(StringResUtils.getResId("login_type_visitor", "string")), "", System.currentTimeMillis());
                        LoginView.handleWeixinLogin(this.view, accountInfo, loginBody);
                    } else {
                        LoginView.getView(this.view).finishLogin(false, null, StringResUtils.getString(StringResUtils.getResId("login_fail", "string")));
                    }
                } else {
                    // Only ErrorNotifier shows the server message here; no toast is shown.
                    ErrorNotifier.showError(loginBody.getErrmsg());
                    LoginView.getView(this.view).finishLogin(false, null, loginBody.getErrmsg());
                }
            } else {
                LoginView.getView(this.view).finishLogin(false, null, StringResUtils.getString(StringResUtils.getResId("login_fail", "string")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Parse errors and a missing status or created value all end as login_fail.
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
