/*
 * Handles the reply to an SMS-code request for a RecoverPwdApi.RecoverPwdView, reading the body as
 * a string and parsing it into ResultSmsCodeBody. An "ok" status starts the view's countdown and
 * shows the sent message. Any other status reports the server's errmsg and shows it. A null result
 * or any exception shows the send-error message.
 */
package com.lorlenix.wygamesdk.login.phone.recover;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.result.ResultSmsCode.ResultSmsCodeBody;
import com.lorlenix.wygamesdk.utils.ErrorNotifier;
import com.lorlenix.wygamesdk.utils.JsonParser;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.ResponseBodyParser;

import okhttp3.ResponseBody;

class SmsCodeCallback implements Observer<ResponseBody> {

    final RecoverPwdApi.RecoverPwdView view;

    SmsCodeCallback(RecoverPwdApi.RecoverPwdView view) {
        this.view = view;
    }

    @Override
    public void onSubscribe(Disposable disposable) {

    }

    /**
     * A null status makes equals throw, which lands in the catch and shows the send-error message
     * instead of the server's text.
     */
    public void handleBody(ResponseBody body) {
        try {
            ResultSmsCodeBody resultSmsCodeBody = JsonParser.fromJson(ResponseBodyParser.readString(body), ResultSmsCodeBody.class);
            if (resultSmsCodeBody != null) {
                if (resultSmsCodeBody.getStatus().equals("ok")) {
                    // The countdown starts only here and before the message is shown, so any
                    // failure leaves the code button usable.
                    view.startCountDown();
                    view.showError(ResourceUtils.getString(ResourceUtils.getId("verification_code_sent", "string")));
                } else {
                    ErrorNotifier.notifyError(resultSmsCodeBody.getErrmsg());
                    view.showError(resultSmsCodeBody.getErrmsg());
                }
            } else {
                view.showError(ResourceUtils.getString(ResourceUtils.getId("verification_code_send_error", "string")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            view.showError(ResourceUtils.getString(ResourceUtils.getId("verification_code_send_error", "string")));
        }
    }

    @Override
    public void onNext(ResponseBody responseBody) {
        handleBody(responseBody);
    }

    /**
     * A transport failure shows the send-error message, and the countdown is not started.
     */
    @Override
    public void onError(Throwable e) {
        view.showError(ResourceUtils.getString(ResourceUtils.getId("verification_code_send_error", "string")));
    }

    @Override
    public void onComplete() {

    }
}
