package com.lorlenix.wygamesdk.login.wyaccount;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.utils.ResponseBodyParser;
import com.lorlenix.wygamesdk.utils.JsonParser;
import com.lorlenix.wygamesdk.utils.ErrorNotifier;
import com.lorlenix.wygamesdk.utils.StringResUtils;

import okhttp3.ResponseBody;

class WyAccountRegisterOrLoginView$1 implements Observer<ResponseBody>
{
    final WyAccountRegisterOrLoginView owner;
    final String account;
    final String password;

    WyAccountRegisterOrLoginView$1(final WyAccountRegisterOrLoginView owner, final String account, final String password) {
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
            final String parseCommonResponse = ResponseBodyParser.parse(responseBody);
            final ResultLoginBody resultLoginBody = JsonParser.fromJson(parseCommonResponse, ResultLoginBody.class);
            if (resultLoginBody != null) {
                if (resultLoginBody.getStatus().equals("ok")) {
                    if (resultLoginBody.getUser() != null) {
                        final AccountInfo accountInfo = new AccountInfo(resultLoginBody.getUser().getId(), account, password, resultLoginBody.getUser().getToken(), StringResUtils.getString(StringResUtils.getId("login_type_wk_account", "string")), "", System.currentTimeMillis());
                        WyAccountRegisterOrLoginView.handleLoginResult(owner, accountInfo, resultLoginBody);
                        WyAccountRegisterOrLoginView.saveAccount(owner, resultLoginBody.getUser().getId(), account, password, resultLoginBody.getUser().getToken(), "");
                    }
                    else {
                        WyAccountRegisterOrLoginView.getView(owner).onError(StringResUtils.getString(StringResUtils.getId("login_fail_please_check_network", "string")));
                        WyAccountRegisterOrLoginView.getView(owner).onRequestFinished();
                    }
                }
                else {
                    ErrorNotifier.report(resultLoginBody.getErrmsg());
                    WyAccountRegisterOrLoginView.getView(owner).onError(resultLoginBody.getErrmsg());
                    WyAccountRegisterOrLoginView.getView(owner).onRequestFinished();
                }
            }
            else {
                WyAccountRegisterOrLoginView.getView(owner).onError(StringResUtils.getString(StringResUtils.getId("login_fail_please_check_network", "string")));
                WyAccountRegisterOrLoginView.getView(owner).onRequestFinished();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            WyAccountRegisterOrLoginView.getView(owner).onError(StringResUtils.getString(StringResUtils.getId("login_fail_please_check_network", "string")));
            WyAccountRegisterOrLoginView.getView(owner).onRequestFinished();
        }
    }

    @Override
    public void onError(final Throwable t) {
        WyAccountRegisterOrLoginView.getView(owner).onError(StringResUtils.getString(StringResUtils.getId("login_fail_please_check_network", "string")));
        WyAccountRegisterOrLoginView.getView(owner).onRequestFinished();
    }

    @Override
    public void onComplete() {
    }
}
