/*
 * Runs three login flows for the login screen: login with a stored account, visitor login, and
 * WeChat login with an authorization code. Each passes a WyObserver to the model. Its onNext
 * parses the reply into ResultLoginBody and branches on the status string, and its onError reports
 * the generic failure text. On success a handle method writes the token into the static SdkConfig
 * fields, saves login data through the model and hands the result to the view. Visitor failures go
 * to showMsg plus onVisitorLoginFail, while the other two flows report through
 * showLoginResult(false, null, message).
 */
package com.lorlenix.wygamesdk.login.visitor;

import com.lorlenix.io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.JsonParser;
import com.lorlenix.wygamesdk.utils.PasswordUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

import okhttp3.ResponseBody;

public class VisitorLoginPresenter implements VisitorPresenter {
    private LoginView view;
    private VisitorModel model;


    /**
     * Registers itself on the view during construction, so the view can call login, visitorLogin
     * or wechatLogin as soon as this constructor returns.
     */
    public VisitorLoginPresenter(LoginView view,VisitorModel model){
        this.view = view;
        this.model = model;
        view.setPresenter(this);
    }
    /**
     * Success path for visitor login: sets SdkConfig.token and SdkConfig.account, and shows the
     * server-issued name and plain password in the view. It then saves the account with the
     * password passed through PasswordUtils.encode and the visitor type label, and tells the view
     * of success only after that save call returns.
     */
    private void handleVisitorLogin(AccountInfo accountInfo, ResultLoginBody result){
        SdkConfig.token = result.getUser().getToken();
        SdkConfig.account = accountInfo.getAccount();

        String account = result.getUser().getName();
        String pwd = result.getUser().getPassword();
        view.showAccount(account);
        view.showPassword(pwd);
        model.saveAccount(result.getUser().getId(),account, PasswordUtils.encode(pwd),result.getUser().getToken(),ResourceUtils.getString(ResourceUtils.getId("wy_login_type_visitor","string")),"");
        view.onVisitorLoginSuccess(accountInfo,result);

    }

    /**
     * Success path for an existing account: only the token is stored, in SdkConfig.token and
     * through model.saveToken keyed by user id. Unlike the visitor and WeChat paths, no name,
     * password or type is saved and SdkConfig.account is left unchanged.
     */
    private void handleTokenLogin(AccountInfo accountInfo, ResultLoginBody result){
        SdkConfig.token = result.getUser().getToken();
        // 保存登录信息
        model.saveToken(result.getUser().getId(),result.getUser().getToken());
        view.onLoginSuccess(accountInfo,result);
    }

    /**
     * 登录成功后的操作
     *
     * @param accountInfo
     * @param result
     */
    private void handleWechatLogin(AccountInfo accountInfo, ResultLoginBody result) {
        // Unlike handleVisitorLogin, SdkConfig.account is not set and the name and password are
        // not shown in the view. The password is encoded before saving and the WeChat type label
        // is stored.
        SdkConfig.token = result.getUser().getToken();

        String account = result.getUser().getName();
        String pwd = result.getUser().getPassword();
        // 保存登录信息
        model.saveAccount(result.getUser().getId(),account, PasswordUtils.encode(pwd),result.getUser().getToken(),ResourceUtils.getString(ResourceUtils.getId("wy_login_type_wx","string")),"");
        view.onLoginSuccess(accountInfo,result);
    }


    @Override
    public void start() {

    }

    /**
     * Logs in with the uid, account and password of accountInfo. On status ok with a user, that
     * same accountInfo object is updated in place with the server uid and token, and its phone is
     * set to an empty string before handleTokenLogin, so the caller's instance sees these changes.
     */
    @Override
    public void login(final AccountInfo accountInfo) {
        model.login(accountInfo.getUid(),accountInfo.getAccount(), accountInfo.getPwd(), new WyObserver<ResponseBody>("") {
            // The Disposable is not kept, so the request is not cancelled from here.
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResponseBody value) {
                // super.onNext runs first, and getBody is read only after it has been handed the
                // response.
                super.onNext(value);
                try{
                    ResultLoginBody result = getBody(ResultLoginBody.class);
                    if(result != null){
                        // A null status throws here. The catch below turns that into the generic
                        // failure message, as it does for any other exception while parsing or
                        // handling.
                        if (result.getStatus().equals("ok")){
                            if (result.getUser() != null){
                                accountInfo.setUid(result.getUser().getId());
                                accountInfo.setToken(result.getUser().getToken());
                                accountInfo.setPhone("");
                                handleTokenLogin(accountInfo,result);
                            }else{
                                view.showLoginResult(false, null, ResourceUtils.getString(ResourceUtils.getId("wy_login_fail","string")));
                            }
                        }else if(result.getStatus().equals("relogin")){
                            // 重新登录
                            view.showMsg(result.getErrmsg());
                            // The message is shown and logged, and then the view is asked to log
                            // in again with the same accountInfo instead of being given a failure
                            // result.
                            JsonParser.logError(result.getErrmsg());
                            view.relogin(accountInfo);
                        }else{
                            JsonParser.logError(result.getErrmsg());
                            view.showLoginResult(false, null, result.getErrmsg());
                        }
                    }else{
                        view.showLoginResult(false, null, ResourceUtils.getString(ResourceUtils.getId("wy_login_fail","string")));
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                    view.showLoginResult(false, null, ResourceUtils.getString(ResourceUtils.getId("wy_login_fail","string")));
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.showLoginResult(false, null, ResourceUtils.getString(ResourceUtils.getId("wy_login_fail","string")));
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }

    /**
     * Requests a visitor account with no input. On status ok with a user, it builds a fresh
     * AccountInfo from the reply: id, name, password, token, the visitor type label, an empty
     * string and the current time in milliseconds.
     */
    @Override
    public void visitorLogin()  {
        model.visitorLogin(new WyObserver<ResponseBody>("") {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResponseBody value) {
                super.onNext(value);
                try{
                    ResultLoginBody result = getBody(ResultLoginBody.class);
                    if(result != null){
                        if (result.getStatus().equals("ok")){
                            if (result.getUser() != null){
                                // A created value of "1" makes the fusion layer register the id
                                // under "visitor" and, if a register listener is set on WyGame,
                                // passes it the id and token. This happens before the login data
                                // is saved and before the view hears of success. A null created
                                // value throws into the catch, so the whole login is reported as
                                // failed.
                                if (result.getUser().getCreated().equals("1")) {
                                    FusionUtil.getInstance().fusionRegister("visitor", result.getUser().getId());
                                    if (WyGame.sRegisterAccountListener != null) {
                                        LoginInfo loginInfo = new LoginInfo(result.getUser().getId(), result.getUser().getToken());
                                        WyGame.sRegisterAccountListener.onRegister(loginInfo);
                                    }
                                }

                                // 保存登录信息
                                AccountInfo accountInfo = new AccountInfo(result.getUser().getId(),result.getUser().getName(),result.getUser().getPassword(),result.getUser().getToken(),ResourceUtils.getString(ResourceUtils.getId("wy_login_type_visitor","string")),"",System.currentTimeMillis());
                                handleVisitorLogin(accountInfo,result);
                            }else{
                                // Every visitor failure path (missing user, non-ok status, null
                                // body, exception and onError) shows a message and then calls
                                // onVisitorLoginFail.
                                view.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_login_fail","string")));
                                view.onVisitorLoginFail();
                            }
                        }else{
                            view.showMsg(result.getErrmsg());
                            JsonParser.logError(result.getErrmsg());
                            view.onVisitorLoginFail();
                        }
                    }else{
                        view.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_login_fail","string")));
                        view.onVisitorLoginFail();
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                    view.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_login_fail","string")));
                    view.onVisitorLoginFail();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_login_fail","string")));
                view.onVisitorLoginFail();
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });

    }

    /**
     * 微信登录
     *
     * @param code 微信授权成功后返回的code值
     */
    @Override
    public void wechatLogin(String code) {
        // Mirrors visitorLogin for the WeChat code, but registers new accounts under "weixin",
        // stores the WeChat type label and reports failures through showLoginResult. There is no
        // relogin branch here, so a relogin status is shown as an ordinary failure with its
        // errmsg.
        model.wechatLogin(code, new WyObserver<ResponseBody>("") {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResponseBody value) {
                super.onNext(value);
                try{
                    ResultLoginBody result = getBody(ResultLoginBody.class);
                    if(result != null){
                        if (result.getStatus().equals("ok")){
                            if (result.getUser() != null){
                                if (result.getUser().getCreated().equals("1")) {
                                    FusionUtil.getInstance().fusionRegister("weixin", result.getUser().getId());
                                    if (WyGame.sRegisterAccountListener != null) {
                                        LoginInfo loginInfo = new LoginInfo(result.getUser().getId(), result.getUser().getToken());
                                        WyGame.sRegisterAccountListener.onRegister(loginInfo);
                                    }
                                }
                                // 保存登录信息
                                AccountInfo accountInfo = new AccountInfo(result.getUser().getId(),result.getUser().getName(),result.getUser().getPassword(),result.getUser().getToken(),ResourceUtils.getString(ResourceUtils.getId("wy_login_type_wx","string")),"",System.currentTimeMillis());
                                handleWechatLogin(accountInfo,result);
                            }else{
                                view.showLoginResult(false, null, ResourceUtils.getString(ResourceUtils.getId("wy_login_fail","string")));
                            }
                        }else{
                            JsonParser.logError(result.getErrmsg());
                            view.showLoginResult(false, null, result.getErrmsg());
                        }
                    }else{
                        view.showLoginResult(false, null, ResourceUtils.getString(ResourceUtils.getId("wy_login_fail","string")));
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                    view.showLoginResult(false, null, ResourceUtils.getString(ResourceUtils.getId("wy_login_fail","string")));
                }
            }


            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.showLoginResult(false, null, ResourceUtils.getString(ResourceUtils.getId("wy_login_fail","string")));
            }


            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }

}
