package com.lorlenix.wygamesdk.login.first;

import com.lorlenix.wygamesdk.base.BasePresenter;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

/**
 * The first-login screen's choices: visitor, account login or register, and phone code login.
 */
public class FirstLoginPresenter implements BasePresenter {
    private final FirstLoginFragment view;
    private final FirstLoginView model;

    public FirstLoginPresenter(FirstLoginFragment view, FirstLoginView model) {
        this.view = view;
        this.model = model;
        view.setPresenter(this);
    }

    @Override
    public void start() {
    }

    /** A saved visitor account logs in again; without one a new visitor is made. */
    public void visitorLogin() {
        view.openVisitor(model.getSavedVisitor());
    }

    public void accountLogin(boolean isLogin) {
        view.openAccount(isLogin);
    }

    /** The number must be a phone number before its code screen opens. */
    public void phoneLogin(String phone) {
        if (!ResourceUtils.isPhoneNumber(phone)) {
            view.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_please_enter_the_correct_phone_number", "string")));
            return;
        }
        view.openPhoneLogin(phone);
    }
}
