/*
 * Sits between the switch-account screen and an AccountModel. Listing reads the saved accounts,
 * removing deletes one by uid, and logging in sends a saved account's name, password and login
 * type. A successful login updates and saves that same AccountInfo, then the server's actions
 * choose between bind phone, real name, or a finished login.
 */
package com.lorlenix.wygamesdk.login.second.select;

import com.lorlenix.io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

import okhttp3.ResponseBody;

/**
 * Lists, removes and logs in the accounts saved on the device.
 */
public class SwitchAccountPresenterImpl implements SwitchAccountPresenter {
    private final SwitchAccountView view;
    private final AccountModel model;

    public SwitchAccountPresenterImpl(SwitchAccountView view, AccountModel model) {
        this.view = view;
        this.model = model;
        // The view gets its presenter here, so it must exist before construction.
        view.setPresenter(this);
    }

    @Override
    public void start() {
    }

    @Override
    public void removeAccount(String uid) {
        // Only the model changes; the screen's list shows the removal only after showAccountList
        // runs again.
        model.removeAccount(uid);
    }

    @Override
    public void showAccountList() {
        view.showAccounts(model.loadAccounts());
    }

    /**
     * Logs in with the saved name and password. On "ok" the new uid and token are saved and the
     * server's actions follow; any other answer shows its message.
     */
    @Override
    public void loginAccount(final AccountInfo account) {
        // The stored password and login type are sent as saved, with no encoding done here.
        model.loginRemote(account.getAccount(), account.getPwd(), account.getLoginType(), new WyObserver<ResponseBody>("switch login") {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResponseBody value) {
                super.onNext(value);
                // Loading is hidden before parsing, so it closes whatever the answer holds.
                view.hideLoading();
                try {
                    ResultLoginBody result = getBody(ResultLoginBody.class);
                    if (result != null && "ok".equals(result.getStatus()) && result.getUser() != null) {
                        // The new uid and token are written into the caller's object and saved, so
                        // the caller's copy changes too.
                        account.setUid(result.getUser().getId());
                        account.setToken(result.getUser().getToken());
                        model.saveAccount(account);
                        // startsWith("mobile") is checked first: a step "mobile_must" goes to bind
                        // phone, and only other non-empty steps reach real name, where a "_must"
                        // ending makes it compulsory. An empty step finishes the login.
                        String step = WyGameHandler.nextStep(account, result.getActions());
                        if (step.startsWith("mobile")) {
                            view.showBindPhone(account, step);
                        } else if (!step.isEmpty()) {
                            view.showRealName(account, step.endsWith("_must"));
                        } else {
                            view.onLoginResult(true, account, "");
                        }
                    } else {
                        // A null body falls back to the generic fail text; otherwise the server's
                        // errmsg is shown.
                        view.showMsg(result != null ? result.getErrmsg() : fail());
                    }
                } catch (Exception e) {
                    view.showMsg(fail());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.hideLoading();
                view.showMsg(fail());
            }
        });
    }

    private static String fail() {
        return ResourceUtils.getString(ResourceUtils.getId("wy_login_fail", "string"));
    }
}
