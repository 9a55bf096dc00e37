/*
 * Declares local save, delete-by-uid and listing of saved accounts, plus a remote login request.
 */
package com.lorlenix.wygamesdk.login.second.select;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.wygamesdk.bean.AccountInfo;

import java.util.List;

import okhttp3.ResponseBody;

public interface AccountModel {
    /**
     * 保存用户帐号信息
     */
    void saveAccount(AccountInfo accountInfo);

    /**
     * 从本地删除用户帐号
     */
    void removeAccount(String uid);

    /**
     * The login response arrives through the callback rather than as a return value.
     */
    void loginRemote(String username, String password, String loginType, Observer<ResponseBody> callback);


    List<AccountInfo> loadAccounts();
}
