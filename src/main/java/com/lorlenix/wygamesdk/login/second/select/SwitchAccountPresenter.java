/*
 * Groups the contracts for the switch-account screen: a top-level presenter, plus nested
 * data-source, list-view and list-presenter interfaces.
 */
package com.lorlenix.wygamesdk.login.second.select;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.wygamesdk.base.BasePresenter;
import com.lorlenix.wygamesdk.base.BaseView;
import com.lorlenix.wygamesdk.bean.AccountInfo;

import java.util.List;

import okhttp3.ResponseBody;

public interface SwitchAccountPresenter extends BasePresenter {

    void removeAccount(String uid);

    void showAccountList();

    void loginAccount(AccountInfo account);

    /**
     * Offers the same operations as AccountModel, except that the listing call is named
     * queryAccounts.
     */
    interface AccountDataSource {
        List<AccountInfo> queryAccounts();

        void saveAccount(AccountInfo accountInfo);

        void removeAccount(String uid);

        void loginRemote(String username, String pwd, String loginType, Observer<ResponseBody> callback);

    }

    /**
     * View side of the account list: it shows accounts and messages, reports the login outcome,
     * and opens the phone-binding or real-name screens.
     */
    interface AccountListView extends BaseView<AccountListPresenter> {
        void showAccounts(List<AccountInfo> accounts);

        void showMessage(String msg);

        void onLoginResult(boolean isLogged, AccountInfo account, final String errMsg);

        void hideLoading();

        void showBindPhone(AccountInfo account, String actionType);

        void showRealName(AccountInfo account, boolean coerce);
    }

    /**
     * Actions the list view can ask its presenter to perform.
     */
    interface AccountListPresenter extends BasePresenter {
        void refreshAccounts();
        void selectAccount(AccountInfo account);
        void removeAccount(String uid);
    }


}
