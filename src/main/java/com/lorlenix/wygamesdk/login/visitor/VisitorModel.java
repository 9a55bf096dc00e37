/*
 * Declares the visitor-login contract: a model whose request methods hand the server's raw
 * ResponseBody to an Observer, plus the presenter and view interfaces that sit on top of it. The
 * default methods supply the presenter-facing names, and each one forwards its arguments unchanged
 * to a single abstract method. VisitorModelNonNull repeats the request methods with non-null
 * annotations.
 */
package com.lorlenix.wygamesdk.login.visitor;

import android.support.annotation.NonNull;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.wygamesdk.base.BasePresenter;
import com.lorlenix.wygamesdk.base.BaseView;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;

import okhttp3.ResponseBody;

/**
 * <p>游客登录的Model
 */
public interface VisitorModel {

    /**
     * The reply reaches the given Observer as an unparsed ResponseBody, so decoding it falls to
     * whoever supplies the callback.
     */
    void requestVisitorLogin(Observer<ResponseBody> responseCallback);

    void requestWeixinLogin(String code, Observer<ResponseBody> responseCallback);

    void updateAccountInfo(String uid, String token);

    void requestAccountLogin(String accountCurrent, String password, String type, Observer<ResponseBody> responseCallback);

    /**
     * Unlike the other request methods, this one takes no Observer, so its outcome does not come
     * back to the caller through this signature.
     */
    void requestAccountBind(String uid, String token, String phone, String phoneCode, String smsToken, String type);

    /**
     * The presenter's names: a saved account logs in again (by its token), a new visitor, a WeChat
     * code, and the device's store.
     */
    void login(String uid, String account, String pwd, Observer<ResponseBody> responseCallback);

    void saveAccount(String uid, String account, String pwd, String token, String loginType, String phone);

    /**
     * Each of the three default methods only forwards to one abstract method, so an
     * implementation's override of the abstract method decides what both names do.
     */
    default void visitorLogin(Observer<ResponseBody> responseCallback) {
        requestVisitorLogin(responseCallback);
    }

    default void wechatLogin(String code, Observer<ResponseBody> responseCallback) {
        requestWeixinLogin(code, responseCallback);
    }

    default void saveToken(String uid, String token) {
        updateAccountInfo(uid, token);
    }

    /**
     * 游客登录的Presenter
     */
    interface VisitorPresenter extends BasePresenter{

        void loginVisitor();

        void loginWithSavedAccount(AccountInfo account);

        void loginWithWeixin(String temporaryCode);
    }

    /**
     * 游客登录的View接口
     */
    interface VisitorView extends BaseView<VisitorPresenter> {

        void showSwitchAccount(AccountInfo accountInfo);

        void handleLoginResult(AccountInfo account, ResultLoginBody body);

        void showAccount(String account);

        void finishLogin(boolean isSuccess, AccountInfo account, String msg);

        void showMsg(String msg);

        void onBack();

        /**
         * In the fragment below, prepareLogin keeps the account and body until a countdown ends,
         * and only then calls handleLoginResult.
         */
        void prepareLogin(AccountInfo accountInfo, ResultLoginBody loginBody);

        void showPassword(String password);
    }

    /**
     * This is a separate interface, not a supertype of VisitorModel, so implementing one does not
     * satisfy the other even though the request signatures match.
     */
    interface VisitorModelNonNull {

        void requestVisitorLogin(Observer<ResponseBody> responseCallback);

        void requestWeixinLogin(String code, Observer<ResponseBody> responseCallback);

        /**
         * 更新AccountInfo
         *
         * @param newUid   新的uid
         * @param newToken 新的token
         */
        void updateAccountInfo(@NonNull String newUid, @NonNull String newToken);

        void requestAccountLogin(String accountCurrent, String password, String type, Observer<ResponseBody> responseCallback);

        /**
         * 帐号绑定
         */
        void requestAccountBind(@NonNull String uid, @NonNull String token, @NonNull String phone, @NonNull String phoneCode, @NonNull String smsToken, @NonNull String type);
    }

}
