/*
 * Turns the recovery screen's two steps into server calls through the shared RequestBuilder and
 * RetrofitUtils instances. Each method hands the caller's observer on, keeps no state and parses
 * no response.
 */
package com.lorlenix.wygamesdk.login.phone.recover;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.wygamesdk.utils.RequestBuilder;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;

import okhttp3.ResponseBody;

/**
 * Password recovery on the game's server: an SMS code to the bound phone, then the reset.
 */
public class RecoverPwdModelImpl implements RecoverPwdApi, RecoverPwdApi.RecoverPwdService {

    @Override
    public void sendSmsCode(String phoneNum, Observer<ResponseBody> callback) {
        // Tags the code request with "reset"; the phone login presenter asks with "login" instead.
        RetrofitUtils.getInstance().sendSmsCode(RequestBuilder.getInstance().buildSmsCodeParams(phoneNum, "reset"), callback);
    }

    @Override
    public void resetPassword(String phoneNum, String code, String password, Observer<ResponseBody> callback) {
        // Number, code and new password all go into one request.
        RetrofitUtils.getInstance().resetPwd(RequestBuilder.getInstance().buildResetPwdParams(phoneNum, code, password), callback);
    }
}
