/*
 * Implements the account contract by passing each call on. login and register build request
 * parameters through RequestBuilder and send them through RetrofitUtils, and the replies go to the
 * caller's Observer. recordAccount writes to AccountDao.
 */
package com.lorlenix.wygamesdk.login.wyaccount;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.RequestBuilder;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import sdk.core.data.db.AccountDao;

import okhttp3.ResponseBody;

public class WyAccountModelImpl implements WyAccountContract{
    @Override
    public void login(final String account, String password, Observer<ResponseBody> responseCallback) {
        // Only account, password and the account login-type string are filled in; the type string
        // is also passed as a separate argument, and the other fields stay empty or null.
        RetrofitUtils.getInstance().login(RequestBuilder.getInstance().buildLoginParams("","",account,password, ResourceUtils.getString(ResourceUtils.getId("wy_login_type_wk_account", "string")), "","","","",null), ResourceUtils.getString(ResourceUtils.getId("wy_login_type_wk_account", "string")), responseCallback);
    }

    @Override
    public void recordAccount(String uid, String account, String pwd, String token, String loginType, String phone) {
        AccountDao.saveAccount(uid, account, pwd,token,loginType,phone);
    }

    @Override
    public void register(final String account, String password, Observer<ResponseBody> responseCallback) {
        RetrofitUtils.getInstance().register(RequestBuilder.getInstance().buildRegisterParams(account,password), responseCallback);
    }


}
