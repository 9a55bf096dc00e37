/*
 * Validates the recovery form and performs its two network calls. requestSmsCode checks the phone
 * number and asks the model to send a code, and it starts the view's countdown when the server
 * answers "ok". submit checks the phone and code, stores them in fields, and hands off to
 * resetPassword. resetPassword checks the password length, encodes the password with PasswordUtils
 * and sends all three values; on success the view shows the account name from the reply with the
 * password as typed. Every failure ends in a message through showMsg.
 */
package com.lorlenix.wygamesdk.login.phone.recover;

import android.text.TextUtils;

import com.lorlenix.io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.result.ResultResetPwd.ResultResetPwdBody;
import com.lorlenix.wygamesdk.bean.result.ResultSmsCode.ResultSmsCodeBody;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.JsonParser;
import com.lorlenix.wygamesdk.utils.PasswordUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

import okhttp3.ResponseBody;

public class RecoverPwdPresenterImpl implements PwdRecoveryPresenter {
    private RecoverPwdApi model;
    private PwdRecoveryView view;
    /**
     * phone and code are written by submit and read by resetPassword, so resetPassword depends on
     * submit having run first.
     */
    private String phone;
    private String code;

    public RecoverPwdPresenterImpl(PwdRecoveryView view,
                                   RecoverPwdApi model) {
        this.view = view;
        this.model = model;
        // Registering with the view here means that constructing the presenter is all it takes to
        // wire the two together.
        view.setPresenter(this);
    }

    /**
     * 通知重置结果
     *
     * @param account 账号
     * @param pwd     用户所输密码
     */
    private void notifyResetResult(String account, String pwd) {
        view.showResetResult(account, pwd);
    }

    @Override
    public void requestSmsCode() {
        // Read into a local rather than the field, so an SMS request does not change the values
        // used for the reset.
        final String phone = view.getPhoneNum();
        if (!ResourceUtils.isPhoneNumber(phone)) {
            view.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_please_enter_the_correct_phone_number", "string")));
            return;
        }
        model.sendSmsCode(phone, new WyObserver<ResponseBody>("") {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResponseBody body) {
                // super.onNext receives the body first, and getBody then parses it into the result
                // type.
                super.onNext(body);
                try {
                    ResultSmsCodeBody resultSmsCodeBody = getBody(ResultSmsCodeBody.class);
                    if (resultSmsCodeBody != null) {
                        // A null status makes equals throw here, and the catch turns that into the
                        // generic send-error message.
                        if (resultSmsCodeBody.getStatus().equals("ok")) {
                            // The countdown starts only on an "ok" reply, so a failed request
                            // leaves the button enabled.
                            view.startCountDown();
                            view.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_verification_code_sent", "string")));
                        } else {
                            JsonParser.logError(resultSmsCodeBody.getErrmsg());
                            view.showMsg(resultSmsCodeBody.getErrmsg());
                        }
                    } else {
                        view.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_verification_code_send_error", "string")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    view.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_verification_code_send_error", "string")));
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_verification_code_send_error", "string")));
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }

    @Override
    public void submit() {
        phone = view.getPhoneNum();
        if (!ResourceUtils.isPhoneNumber(phone)) {
            view.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_please_enter_the_correct_phone_number", "string")));
            return;
        }
        code = view.getCode();
        // An empty code stops here; whether the code is correct is left for the server to decide.
        if (TextUtils.isEmpty(code)) {
            view.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_please_enter_verification_code", "string")));
            return;
        }

        resetPassword();
    }

    @Override
    public void start() {

    }

    /**
     * Public, but it reads phone and code from the fields set by submit, so a direct call uses
     * whatever submit stored last, or null before the first submit.
     */
    public void resetPassword() {
        final String password = view.getPassword();
        // The minimum length comes from an integer resource; with a value of 6, a trimmed "abc12"
        // is refused.
        int len = ResourceUtils.getInteger(ResourceUtils.getId("wy_pwd_min_length", "integer"));
        if (password.length() < len) {
            view.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_pwd_length", "string")));
            return;
        }
        // Only the encoded form is sent, while the typed password stays in the final local so the
        // success path can show it.
        String ciphertext = PasswordUtils.encode(password);
        model.resetPassword(phone, code, ciphertext, new WyObserver<ResponseBody>("") {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResponseBody body) {
                super.onNext(body);
                try {
                    ResultResetPwdBody resultResetPwd = getBody(ResultResetPwdBody.class);
                    if (resultResetPwd != null) {
                        if (resultResetPwd.getStatus().equals("ok")) {
                            // An "ok" reply without a user or a user name counts as a failure,
                            // because there is no account to show.
                            if (resultResetPwd.getUser() != null && resultResetPwd.getUser().getName() != null) {
                                view.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_recover_pwd_successs", "string")));
                                String account = resultResetPwd.getUser().getName();
                                notifyResetResult(account, password);
                            } else {
                                view.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_recover_pwd_fail", "string")));
                            }
                        } else {
                            JsonParser.logError(resultResetPwd.getErrmsg());
                            view.showMsg(resultResetPwd.getErrmsg());
                        }
                    } else {
                        view.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_recover_pwd_fail", "string")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    view.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_recover_pwd_fail", "string")));
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_recover_pwd_fail", "string")));
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }
}
