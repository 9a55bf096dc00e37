/*
 * Chooses and shows the first login screen, and passes the back key on to whichever screen is
 * shown. In onCreate it registers itself in WyGameHandler.loginActivity, so that the end of a
 * login can show the privacy screen in this activity and then finish it. onDestroy clears that
 * reference again. Each screen gets its presenter from the presenter's constructor, which hands
 * the presenter to the screen, so building the presenter is the only wiring needed.
 */
package com.lorlenix.wygamesdk.login;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;

import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.login.first.FirstLoginFragment;
import com.lorlenix.wygamesdk.login.first.FirstLoginPresenter;
import com.lorlenix.wygamesdk.login.first.FirstLoginView;
import com.lorlenix.wygamesdk.login.second.select.AccountModelImpl;
import com.lorlenix.wygamesdk.login.second.select.SwitchAccountPresenterImpl;
import com.lorlenix.wygamesdk.login.second.select.SwitchLoggedinAccountFragment;
import com.lorlenix.wygamesdk.login.visitor.VisitorLoginPresenter;
import com.lorlenix.wygamesdk.login.visitor.VisitorModelImpl;
import com.lorlenix.wygamesdk.login.visitor.VisitorRegisterFragment;
import com.lorlenix.wygamesdk.utils.FragmentNavigator;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

import java.util.List;

import sdk.core.data.db.AccountDao;

/**
 * The SDK's login activity, which a game starts. Its first screen: the visitor screen when a
 * WeChat sign-in handed over a code (extra "wx_login_code"), else the switch-account screen with
 * the most recent account saved on the device, else the first-login screen.
 */
public class LoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any other call, because every layout, id and string below is looked up by
        // name through ResourceUtils.
        ResourceUtils.init(this);
        // Registered before any screen is shown, so a login that ends right away can still find
        // and finish this activity.
        WyGameHandler.loginActivity = this;
        setContentView(ResourceUtils.getId("wy_activity_login", "layout"));
        AccountDao.refreshSavedAccounts();
        // After a recreation the fragment manager restores the shown screens by itself. Adding a
        // first screen here as well would put a second one on top.
        if (savedInstanceState != null) {
            return;
        }
        String wxCode = getIntent().getStringExtra("wx_login_code");
        List<AccountInfo> accounts = new AccountModelImpl().loadAccounts();
        Bundle bundle = new Bundle();
        Fragment first;
        // A WeChat code takes priority over saved accounts, so a device that has both still opens
        // the visitor screen.
        if (!TextUtils.isEmpty(wxCode)) {
            VisitorRegisterFragment visitor = VisitorRegisterFragment.newInstance();
            bundle.putString("wx_login_code", wxCode);
            new VisitorLoginPresenter(visitor, new VisitorModelImpl());
            first = visitor;
        } else if (!accounts.isEmpty()) {
            SwitchLoggedinAccountFragment switcher = SwitchLoggedinAccountFragment.newInstance();
            // The switch-account screen receives the first account in the loaded list.
            bundle.putParcelable(ResourceUtils.getString(ResourceUtils.getId("wy_key_account_info", "string")), accounts.get(0));
            new SwitchAccountPresenterImpl(switcher, new AccountModelImpl());
            first = switcher;
        } else {
            FirstLoginFragment firstLogin = FirstLoginFragment.newInstance();
            // FirstLoginPresenter's constructor calls firstLogin.setPresenter(this), so the object
            // does not need to be kept.
            new FirstLoginPresenter(firstLogin, new FirstLoginView());
            first = firstLogin;
        }
        // All three branches share this bundle. The first-login screen gets it empty.
        first.setArguments(bundle);
        FragmentNavigator.replaceFragment(getFragmentManager(), first, ResourceUtils.getId("wy_content_fl", "id"));
    }

    /**
     * The back key goes to the shown screen (BaseFragment.onBackPressed).
     */
    @Override
    public void onBackPressed() {
        Fragment shown = getFragmentManager().findFragmentById(ResourceUtils.getId("wy_content_fl", "id"));
        // Screens that don't extend BaseFragment, and an empty container, fall back to the default
        // back behaviour, which finishes the activity.
        if (shown instanceof BaseFragment) {
            ((BaseFragment) shown).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The reference is cleared only while it still points here, so a newer login activity that
        // has already registered itself keeps its place.
        if (WyGameHandler.loginActivity == this) {
            WyGameHandler.loginActivity = null;
        }
        super.onDestroy();
    }
}
