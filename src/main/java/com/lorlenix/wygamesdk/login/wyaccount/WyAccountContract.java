/*
 * Groups the presenter, model and view interfaces of the account screen, and itself declares the
 * calls that WyAccountModelImpl carries out. login and register take the entered account and
 * password and hand the raw response body to the given Observer. recordAccount stores an account.
 */
package com.lorlenix.wygamesdk.login.wyaccount;

import android.support.annotation.NonNull;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.wygamesdk.base.BasePresenter;
import com.lorlenix.wygamesdk.base.BaseView;
import com.lorlenix.wygamesdk.bean.AccountInfo;

import okhttp3.ResponseBody;

public interface WyAccountContract {
    interface WyAccountPresenter extends BasePresenter {
        void onDoneWithResult(boolean show);
        void onDone();
    }
    interface WyAccountModel {
        void register(final String account, final String pwd, Observer<ResponseBody> responseCallback);
        void login(final String account, final String pwd, Observer<ResponseBody> responseCallback);
        /**
         * Unlike the top-level recordAccount, this one takes email, conPwd, tel and question
         * rather than uid, token and loginType.
         */
        void recordAccount(@NonNull final String account, @NonNull final String email, @NonNull final String pwd,
                           @NonNull final String conPwd, @NonNull final String tel, @NonNull final String question);
    }
    interface WyAccountView extends BaseView<WyAccountPresenter> {
        void onRealName(AccountInfo accountInfo, boolean isCoerce);
        void onLoginSuccess(boolean isDirectLogin, AccountInfo accountInfo, String token);
        void onBindPhone(AccountInfo accountInfo, String actionType);
        void login();
        String getAccount();
        String getPassword();
        void onRequestFinished();
        void onError(String msg);
    }

    /**
     * WyAccountModelImpl passes these six values, in this order, to AccountDao.saveAccount.
     */
    void recordAccount(final String uid, final String account, final String pwd, final String token, final String loginType, final String phone);

    void register(final String account, String password, Observer<ResponseBody> responseCallback);

    void login(final String account, String password, Observer<ResponseBody> responseCallback);
}
