/*
 * Handles the reply to a password-reset request for a RecoverPwdApi.RecoverPwdView. It reads the
 * body as a string, parses it into ResultResetPwdBody, and either shows the account with the
 * remembered password or reports a failure. Every message, the success message included, goes
 * through showError. The decision order matches the presenter's inline observer, but resources are
 * looked up without the wy_ prefix and server errors are reported through ErrorNotifier.
 */
package com.lorlenix.wygamesdk.login.phone.recover;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.result.ResultResetPwd.ResultResetPwdBody;
import com.lorlenix.wygamesdk.utils.ErrorNotifier;
import com.lorlenix.wygamesdk.utils.JsonParser;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.ResponseBodyParser;

import okhttp3.ResponseBody;

class ResetPwdCallback implements Observer<ResponseBody> {

    /**
     * The typed password, held so it can be shown next to the account name on success; it is never
     * read from the reply.
     */
    final String password;
    final RecoverPwdApi.RecoverPwdView view;

    ResetPwdCallback(RecoverPwdApi.RecoverPwdView view, String password) {
        this.view = view;
        this.password = password;
    }

    @Override
    public void onSubscribe(Disposable disposable) {

    }

    /**
     * Success needs status "ok" and a non-null user name. An "ok" without a name shows the failure
     * message, and so does a null status or a failure reading the body.
     */
    public void handleBody(ResponseBody body) {
        try {
            ResultResetPwdBody resultResetPwd = JsonParser.fromJson(ResponseBodyParser.readString(body), ResultResetPwdBody.class);
            if (resultResetPwd != null) {
                if (resultResetPwd.getStatus().equals("ok")) {
                    if (resultResetPwd.getUser() != null && resultResetPwd.getUser().getName() != null) {
                        view.showError(ResourceUtils.getString(ResourceUtils.getId("recover_pwd_successs", "string")));
                        String account = resultResetPwd.getUser().getName();
                        view.showResetResult(account, password);
                    } else {
                        view.showError(ResourceUtils.getString(ResourceUtils.getId("recover_pwd_fail", "string")));
                    }
                } else {
                    // The server's errmsg is both reported to ErrorNotifier and shown unchanged to
                    // the user.
                    ErrorNotifier.notifyError(resultResetPwd.getErrmsg());
                    view.showError(resultResetPwd.getErrmsg());
                }
            } else {
                view.showError(ResourceUtils.getString(ResourceUtils.getId("recover_pwd_fail", "string")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            view.showError(ResourceUtils.getString(ResourceUtils.getId("recover_pwd_fail", "string")));
        }
    }

    @Override
    public void onNext(ResponseBody responseBody) {
        // Each emitted body is handled on its own, and onComplete adds nothing after it.
        handleBody(responseBody);
    }

    @Override
    public void onError(Throwable e) {
        // A transport failure shows the same failure message as an unreadable reply.
        view.showError(ResourceUtils.getString(ResourceUtils.getId("recover_pwd_fail", "string")));
    }

    @Override
    public void onComplete() {

    }
}
