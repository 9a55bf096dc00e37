/*
 * Implements the account source by passing each call straight to the local account table, or to
 * the login request builder and Retrofit helper. It keeps no state of its own.
 */
package com.lorlenix.wygamesdk.login.second.select;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.RequestBuilder;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import sdk.core.data.db.AccountCursor;
import sdk.core.data.db.AccountDao;

/**
 * 切换帐号，帐号的增删改查源
 */
public class AccountModelImpl implements AccountModel {

    @Override
    public void saveAccount(AccountInfo accountInfo) {
        // Six fields are passed to the table write in this order.
        AccountDao.saveAccount(accountInfo.getUid(),
                accountInfo.getAccount(),
                accountInfo.getPwd(),
                accountInfo.getToken(),
                accountInfo.getLoginType(),
                accountInfo.getPhone()
        );
    }

    @Override
    public void removeAccount(String uid) {
        // Deletes every row whose uid matches, passing the uid as a bound argument rather than
        // splicing it into the clause.
        AccountDao.delete("uid = ?", new String[]{uid});
    }

    @Override
    public void loginRemote(String username, String pwd, String loginType, Observer<ResponseBody> callback) {
        // Only the username, password and login type are filled in; the other login parameters are
        // empty strings or null.
        RetrofitUtils.getInstance().login(RequestBuilder.getInstance().buildLoginParams("", "", username, pwd, loginType,
                "", "", "", "", null), loginType, callback);
    }

    @Override
    public List<AccountInfo> loadAccounts() {
        List<AccountInfo> infos = new ArrayList<>();
        AccountCursor cursor = new AccountCursor(AccountDao.query());
        try {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                infos.add(cursor.getAccountInfo());
            }
        } finally {
            // Closed in finally so the cursor is released even if reading a row throws; an empty
            // table just returns an empty list.
            cursor.close();
        }
        return infos;
    }
}
