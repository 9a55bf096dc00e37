/*
 * Builds the visitor screen's login and bind requests and reads and writes its accounts on the
 * device. Every request fills the same buildLoginParams slots with different values and passes a
 * login type string. Results go straight to the caller's observer, except the bind, which only
 * logs. The token login first looks the uid's token up in the device database.
 */
package com.lorlenix.wygamesdk.login.visitor;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.RequestBuilder;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;

import okhttp3.ResponseBody;
import sdk.core.data.db.AccountCursor;
import sdk.core.data.db.AccountDao;

/**
 * The visitor screen's requests to the game's server and its accounts on the device.
 */
public class VisitorModelImpl implements VisitorModel {

    /**
     * Resolves a login type string resource by name.
     */
    private static String type(String name) {
        return ResourceUtils.getString(ResourceUtils.getId(name, "string"));
    }

    @Override
    public void requestVisitorLogin(Observer<ResponseBody> responseCallback) {
        // Every field is empty and the last is null; only the visitor login type sets this request
        // apart.
        RetrofitUtils.getInstance().login(RequestBuilder.getInstance().buildLoginParams("", "", "", "", "", "", "", "", "", null),
                type("wy_login_type_visitor"), responseCallback);
    }

    @Override
    public void requestWeixinLogin(String code, Observer<ResponseBody> responseCallback) {
        // The WeChat code goes into the sixth slot, the one phone login uses for its SMS code.
        RetrofitUtils.getInstance().login(RequestBuilder.getInstance().buildLoginParams("", "", "", "", "", code, "", "", "", null),
                type("wy_login_type_wx"), responseCallback);
    }

    @Override
    public void updateAccountInfo(String uid, String token) {
        // Changes only the stored token for that uid.
        AccountDao.updateToken(uid, token);
    }

    @Override
    public void requestAccountLogin(String accountCurrent, String password, String type, Observer<ResponseBody> responseCallback) {
        // type is sent twice: inside the parameters and as the request's login type.
        RetrofitUtils.getInstance().login(RequestBuilder.getInstance().buildLoginParams("", "", accountCurrent, password, type, "", "", "", "", null),
                type, responseCallback);
    }

    /**
     * Sends the bind and only logs its outcome (the bind screen sends its own and shows it).
     */
    @Override
    public void requestAccountBind(String uid, String token, String phone, String phoneCode, String smsToken, String type) {
        // type only names the observer; the bind itself carries uid, token, phone and code.
        RetrofitUtils.getInstance().bindPhone(RequestBuilder.getInstance().buildBindParams(uid, token, phone, phoneCode), new WyObserver<ResponseBody>("bind " + type) {
            @Override
            public void onSubscribe(Disposable d) {
            }
        });
    }

    /**
     * Logs in again with the token the device keeps for this uid; the server answers "relogin"
     * when that token is no longer the account's.
     */
    @Override
    public void login(String uid, String account, String pwd, Observer<ResponseBody> responseCallback) {
        // Stays empty when no saved row has this uid, and the request is sent anyway.
        String token = "";
        // try-with-resources closes the cursor even if reading a row throws.
        try (AccountCursor cursor = new AccountCursor(AccountDao.query())) {
            while (cursor.moveToNext()) {
                AccountInfo saved = cursor.getAccountInfo();
                // Every row is scanned, so if several rows share the uid the last one's token is
                // used.
                if (uid.equals(saved.getUid())) {
                    token = saved.getToken();
                }
            }
        }
        // uid and token fill the first two slots, with the literal "token" as the login type.
        RetrofitUtils.getInstance().login(RequestBuilder.getInstance().buildLoginParams(uid, token, account, pwd, "", "", "", "", "", null),
                "token", responseCallback);
    }

    @Override
    public void saveAccount(String uid, String account, String pwd, String token, String loginType, String phone) {
        // Saves the values as given; nothing here encodes the password.
        AccountDao.saveAccount(uid, account, pwd, token, loginType, phone);
    }
}
