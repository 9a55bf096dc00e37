package com.lorlenix.wygamesdk.login.wyaccount;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.result.ResultRegister.ResultRegisterBody;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.utils.ResponseBodyParser;
import com.lorlenix.wygamesdk.utils.JsonParser;
import com.lorlenix.wygamesdk.utils.ErrorNotifier;
import com.lorlenix.wygamesdk.utils.StringResUtils;

import okhttp3.ResponseBody;

class WyAccountRegisterOrLoginView$2 implements Observer<ResponseBody>
{
    final WyAccountRegisterOrLoginView owner;
    final String account;
    final String password;

    WyAccountRegisterOrLoginView$2(final WyAccountRegisterOrLoginView owner, final String account, final String password) {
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
            final ResultRegisterBody resultRegisterBody = JsonParser.fromJson(parseCommonResponse, ResultRegisterBody.class);
            if (resultRegisterBody != null) {
                if (resultRegisterBody.getStatus().equals("ok")) {
                    if (resultRegisterBody.getUser() != null) {
                        if (resultRegisterBody.getUser().getCreated().equals("1")) {
                            FusionUtil.getInstance().fusionRegister("WyAccount");
                        }
                        final AccountInfo accountInfo = new AccountInfo(resultRegisterBody.getUser().getId(), account, password, resultRegisterBody.getUser().getToken(), StringResUtils.getString(StringResUtils.getId("login_type_wk_account", "string")), "", System.currentTimeMillis());
                        WyAccountRegisterOrLoginView.handleRegisterResult(owner, accountInfo, resultRegisterBody);
                        WyAccountRegisterOrLoginView.saveAccount(owner, resultRegisterBody.getUser().getId(), account, password, resultRegisterBody.getUser().getToken(), "");
                    }
                    else {
                        WyAccountRegisterOrLoginView.getView(owner).onError(StringResUtils.getString(StringResUtils.getId("register_exception", "string")));
                        WyAccountRegisterOrLoginView.getView(owner).onRequestFinished();
                    }
                }
                else {
                    WyAccountRegisterOrLoginView.getView(owner).onError(resultRegisterBody.getErrmsg());
                    WyAccountRegisterOrLoginView.getView(owner).onRequestFinished();
                    ErrorNotifier.report(resultRegisterBody.getErrmsg());
                }
            }
            else {
                WyAccountRegisterOrLoginView.getView(owner).onError(StringResUtils.getString(StringResUtils.getId("register_exception", "string")));
                WyAccountRegisterOrLoginView.getView(owner).onRequestFinished();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            WyAccountRegisterOrLoginView.getView(owner).onError(StringResUtils.getString(StringResUtils.getId("register_exception", "string")));
            WyAccountRegisterOrLoginView.getView(owner).onRequestFinished();
        }
    }

    @Override
    public void onError(final Throwable t) {
        WyAccountRegisterOrLoginView.getView(owner).onError(StringResUtils.getString(StringResUtils.getId("register_fail", "string")));
        WyAccountRegisterOrLoginView.getView(owner).onRequestFinished();
    }

    @Override
    public void onComplete() {
    }
}
