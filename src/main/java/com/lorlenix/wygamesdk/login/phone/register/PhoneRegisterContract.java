/*
 * Defines the view and presenter pair for the phone verification-code screen: the view supplies
 * the typed code and continues login, and the presenter receives the button clicks and sends
 * codes.
 */
package com.lorlenix.wygamesdk.login.phone.register;

import com.lorlenix.wygamesdk.base.BasePresenter;
import com.lorlenix.wygamesdk.base.BaseView;
import com.lorlenix.wygamesdk.bean.AccountInfo;

public interface PhoneRegisterContract {

    interface PhoneRegisterView extends BaseView<PhoneRegisterPresenter> {
        String getCode();

        void continueLogin(AccountInfo account, String step);
    }

    /**
     * All the screen's actions go through this presenter.
     */
    interface PhoneRegisterPresenter extends BasePresenter {
        void onLoginClicked();

        void onGetCodeClicked(String phoneNum);

        void sendVerificationCode(String phoneNum);
    }

}
