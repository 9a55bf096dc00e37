/*
 * Runs phone code login for a number fixed when the presenter is made. The code request and the
 * login each parse the server's answer and report through toasts. A successful login flows into
 * onLoggedIn, which reports a first-time account, stores the account on the device and in
 * SdkConfig, and hands the view the next step from the server's actions.
 */
package com.lorlenix.wygamesdk.login.phone.register;

import android.text.TextUtils;

import com.lorlenix.io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.PasswordUtils;
import com.lorlenix.wygamesdk.utils.RequestBuilder;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;

import okhttp3.ResponseBody;
import sdk.core.data.db.AccountDao;

/**
 * Phone code login: an SMS code to the number, then the login with number and code. The server
 * makes the number's account the first time.
 */
public class PhoneRegisterPresenterImpl implements PhoneRegisterContract.PhoneRegisterPresenter {
    /**
     * Registered as this presenter's view in the constructor; it supplies the code and receives
     * continueLogin.
     */
    private final PhoneRegisterContract.PhoneRegisterView view;
    /**
     * The number the login is sent for and saved under; the number given to sendVerificationCode
     * is not kept.
     */
    private final String phone;

    public PhoneRegisterPresenterImpl(PhoneRegisterContract.PhoneRegisterView view, String phone) {
        this.view = view;
        this.phone = phone;
        view.setPresenter(this);
    }

    @Override
    public void start() {
    }

    /**
     * Looks a string resource up by name, so every toast text and the login type come from the
     * app's resources.
     */
    private static String text(String name) {
        return ResourceUtils.getString(ResourceUtils.getId(name, "string"));
    }

    @Override
    public void onGetCodeClicked(String phoneNum) {
        // The button only forwards its number to sendVerificationCode.
        sendVerificationCode(phoneNum);
    }

    @Override
    public void sendVerificationCode(String phoneNum) {
        RetrofitUtils.getInstance().sendSmsCode(RequestBuilder.getInstance().buildSmsCodeParams(phoneNum, "login"), new WyObserver<ResponseBody>("phone sms") {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResponseBody value) {
                super.onNext(value);
                // Parsing sits inside the try, so an unreadable or malformed answer shows the
                // send-error toast instead of throwing.
                try {
                    ResultLoginBody result = getBody(ResultLoginBody.class);
                    // A status of "ok" shows the sent text; any other status shows the server's
                    // own errmsg.
                    ToastUtils.showToast("ok".equals(result.getStatus()) ? text("wy_verification_code_sent") : result.getErrmsg());
                } catch (Exception e) {
                    ToastUtils.showToast(text("wy_verification_code_send_error"));
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ToastUtils.showToast(text("wy_verification_code_send_error"));
            }
        });
    }

    /**
     * A missing code stops here. On "ok" the account is saved under the phone login type and the
     * login goes on with the server's actions.
     */
    @Override
    public void onLoginClicked() {
        String code = view.getCode();
        // An empty or null code stops before any request is made.
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showToast(text("wy_please_enter_verification_code"));
            return;
        }
        // Only the code and the stored phone are filled in; every other field is empty and the
        // last is null. The login type here is the same string onLoggedIn saves with the account.
        RetrofitUtils.getInstance().login(RequestBuilder.getInstance().buildLoginParams("", "", "", "", "", code, phone, "", "", null),
                text("wy_login_type_phone_verification_code"), new WyObserver<ResponseBody>("phone login") {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ResponseBody value) {
                        super.onNext(value);
                        try {
                            ResultLoginBody result = getBody(ResultLoginBody.class);
                            // A non-"ok" status or a missing user both end with the server's
                            // errmsg, and nothing is stored.
                            if (!"ok".equals(result.getStatus()) || result.getUser() == null) {
                                ToastUtils.showToast(result.getErrmsg());
                                return;
                            }
                            onLoggedIn(result);
                        } catch (Exception e) {
                            ToastUtils.showToast(text("wy_login_fail"));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        ToastUtils.showToast(text("wy_login_fail"));
                    }
                });
    }

    private void onLoggedIn(ResultLoginBody result) {
        String uid = result.getUser().getId();
        String token = result.getUser().getToken();
        // A created value of "1" marks a new account: it is reported to fusion as a "phone"
        // registration with its uid, and to the register listener if one is set, before anything
        // is stored.
        if ("1".equals(result.getUser().getCreated())) {
            FusionUtil.getInstance().fusionRegister("phone", uid);
            if (WyGame.sRegisterAccountListener != null) {
                WyGame.sRegisterAccountListener.onRegister(new LoginInfo(uid, token));
            }
        }
        String loginType = text("wy_login_type_phone_verification_code");
        // The password is encoded with PasswordUtils before storing, and the phone saved is the
        // presenter's own number, not a value from the server.
        AccountInfo account = new AccountInfo(uid, result.getUser().getName(), PasswordUtils.encode(result.getUser().getPassword()),
                token, loginType, phone, System.currentTimeMillis());
        // The encoded password from the AccountInfo is what goes into the device database.
        AccountDao.saveAccount(uid, account.getAccount(), account.getPwd(), token, loginType, phone);
        // The global SdkConfig token and account are set before the view continues, so code
        // reached from continueLogin sees the new login.
        SdkConfig.token = token;
        SdkConfig.account = account.getAccount();
        // nextStep picks the follow-up from the server's actions for this account.
        view.continueLogin(account, WyGameHandler.nextStep(account, result.getActions()));
    }
}
