package com.lorlenix.wygamesdk.login.first;

import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.login.second.select.AccountModelImpl;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

/**
 * What the first-login screen knows of the device: its saved visitor account.
 */
public class FirstLoginView {

    /**
     * The most recent visitor account saved on the device, or null.
     */
    public AccountInfo getSavedVisitor() {
        String visitor = ResourceUtils.getString(ResourceUtils.getId("wy_login_type_visitor", "string"));
        for (AccountInfo account : new AccountModelImpl().loadAccounts()) {
            if (visitor.equals(account.getLoginType())) {
                return account;
            }
        }
        return null;
    }
}
