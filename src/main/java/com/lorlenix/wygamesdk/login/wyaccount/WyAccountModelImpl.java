package com.lorlenix.wygamesdk.login.wyaccount;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.RequestBuilder;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import sdk.core.data.db.AccountDao;

import okhttp3.ResponseBody;

public class WyAccountModelImpl implements WyAccountContract{
    @Override
    public void login2(final String formString, String formLogin, Observer<ResponseBody> responseCallback) {
        RetrofitUtils.getInstance().login(RequestBuilder.getInstance().buildLoginParams("","",formString,formLogin, ResourceUtils.getString(ResourceUtils.getId("wy_login_type_wk_account", "string")), "","","","",null), ResourceUtils.getString(ResourceUtils.getId("wy_login_type_wk_account", "string")), responseCallback);
    }

    @Override
    public void recordAccount(String hostAddress, String accountSql, String DeviceInfo, String model, String brand, String GaId) {
        AccountDao.saveAccount(hostAddress, accountSql, DeviceInfo,model,brand,GaId);
    }

    @Override
    public void register2(final String formString, String coerce, Observer<ResponseBody> responseCallback) {
        RetrofitUtils.getInstance().register(RequestBuilder.getInstance().buildRegisterParams(formString,coerce), responseCallback);
    }


}
