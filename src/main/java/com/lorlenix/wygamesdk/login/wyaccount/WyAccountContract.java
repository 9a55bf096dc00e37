package com.lorlenix.wygamesdk.login.wyaccount;

import android.support.annotation.NonNull;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.wygamesdk.base.BasePresenter;
import com.lorlenix.wygamesdk.base.BaseView;
import com.lorlenix.wygamesdk.bean.AccountInfo;

import okhttp3.ResponseBody;

public interface WyAccountContract {
    interface WyAccountView extends BasePresenter {
        void onDoneWithResult(boolean show);
        void onDone();
    }
    interface WyAccountModel {
        void register(final String account, final String pwd, Observer<ResponseBody> responseCallback);
        void login(final String account, final String pwd, Observer<ResponseBody> responseCallback);
        void recordAccount(@NonNull final String account, @NonNull final String email, @NonNull final String pwd,
                           @NonNull final String conPwd, @NonNull final String tel, @NonNull final String quertion);
    }
    interface WyAccountPresenter extends BaseView<WyAccountView> {
        void onRealName(AccountInfo realNameItem, boolean isCoerce);
        void onLoginSuccess(boolean isDirectLogin, AccountInfo accountInfo, String token);
        void onBindPhone(AccountInfo accountInfo, String actionType);
        void login();
        String getAccount();
        String getPassword();
        void onRequestFinished();
        void onError(String msg);
    }

    void recordAccount(final String hostAddress, final String accountSql, final String DeviceInfo, final String model, final String brand, final String GaId);

    void register2(final String formString, String coerce, Observer<ResponseBody> responseCallback);

    void login2(final String formString, String formLogin, Observer<ResponseBody> responseCallback);
}
