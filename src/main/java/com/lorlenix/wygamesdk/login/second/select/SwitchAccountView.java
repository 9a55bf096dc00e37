/*
 * Screen operations the switch presenter calls: the account list, messages, loading, the final
 * result, and the bind-phone or real-name step a login may need first.
 */
package com.lorlenix.wygamesdk.login.second.select;

import com.lorlenix.wygamesdk.base.BaseView;
import com.lorlenix.wygamesdk.bean.AccountInfo;

import java.util.List;

/**
 * The switch-account screen as SwitchAccountPresenterImpl drives it.
 */
public interface SwitchAccountView extends BaseView<SwitchAccountPresenter> {
    void showAccounts(List<AccountInfo> accounts);

    void showMsg(String msg);

    void onLoginResult(boolean isLogged, AccountInfo account, String errMsg);

    void hideLoading();

    void showBindPhone(AccountInfo account, String actionType);

    /**
     * coerce is true when the server's step ends with "_must".
     */
    void showRealName(AccountInfo account, boolean coerce);
}
