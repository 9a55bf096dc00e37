/*
 * Declares the contracts for recovering a password by phone. The presenter requests an SMS code
 * and submits the reset. The view supplies the typed phone number, code and new password and shows
 * the results. The outer interface repeats the service's two calls and is the model type the
 * presenter calls.
 */
package com.lorlenix.wygamesdk.login.phone.recover;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.wygamesdk.base.BasePresenter;
import com.lorlenix.wygamesdk.base.BaseView;

import okhttp3.ResponseBody;

public interface RecoverPwdApi {
    interface RecoverPwdPresenter extends BasePresenter {
        void requestSmsCode();
        void submit();
    }

    interface RecoverPwdService {
        void sendSmsCode(String phoneNum, Observer<ResponseBody> callback);
        void resetPassword(String phoneNum, String code, String password, Observer<ResponseBody> callback);
    }

    interface RecoverPwdView extends BaseView<RecoverPwdPresenter> {
        void showResetResult(String account, String password);
        void showError(String error);
        void startCountDown();
        String getAccount();
        String getCode();
        String getNewPassword();
    }

    /**
     * Both calls report back through an Observer of the raw ResponseBody, so parsing the reply is
     * left to the caller.
     */
    void sendSmsCode(String phoneNum, Observer<ResponseBody> callback);
    void resetPassword(String phoneNum, String code, String password, Observer<ResponseBody> callback);
}
