/*
 * Builds the first-login screen and passes each button press to FirstLoginPresenter. The presenter
 * decides what happens and calls back into openVisitor, openAccount or openPhoneLogin, or into
 * showMsg when the phone number is rejected. Each open method builds the next screen and its
 * arguments, attaches that screen's presenter, and shows it in the wy_content_fl container. This
 * is the same container that BaseFragment.continueLogin later replaces. The presenter must be set
 * through setPresenter before any click arrives.
 */
package com.lorlenix.wygamesdk.login.first;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.base.BaseView;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.login.phone.register.PhoneRegisterFragment;
import com.lorlenix.wygamesdk.login.phone.register.PhoneRegisterPresenterImpl;
import com.lorlenix.wygamesdk.login.visitor.VisitorLoginPresenter;
import com.lorlenix.wygamesdk.login.visitor.VisitorModelImpl;
import com.lorlenix.wygamesdk.login.visitor.VisitorRegisterFragment;
import com.lorlenix.wygamesdk.login.wyaccount.WyAccountModelImpl;
import com.lorlenix.wygamesdk.login.wyaccount.WyAccountPresenter;
import com.lorlenix.wygamesdk.login.wyaccount.WyAccountRegisterOrLoginFragment;
import com.lorlenix.wygamesdk.utils.AppInfoUtils;
import com.lorlenix.wygamesdk.utils.FragmentNavigator;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;

/**
 * The first screen on a device with no saved account (or after "other login way"): visitor login,
 * account login, account register and phone code login.
 */
public class FirstLoginFragment extends BaseFragment implements BaseView<FirstLoginPresenter>, View.OnClickListener {
    /**
     * Set by FirstLoginPresenter's constructor, and onClick relies on it being set.
     */
    private FirstLoginPresenter presenter;
    private EditText phoneEt;

    public static FirstLoginFragment newInstance() {
        return new FirstLoginFragment();
    }

    @Override
    public void setPresenter(FirstLoginPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Every id on this screen is resolved from its resource name at run time, so all view lookups
     * go through this helper.
     */
    private View find(View root, String id) {
        return root.findViewById(ResourceUtils.getId(id, "id"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceUtils.getId("wy_fragment_first_login", "layout"), container, false);
        // The root swallows touches, because BaseFragment.onTouch returns true. Taps on this
        // screen therefore never reach a screen lying under it.
        root.setOnTouchListener(this);
        ((TextView) find(root, "wy_title_tv")).setText(AppInfoUtils.getAppName());
        phoneEt = (EditText) find(root, "wy_phone_num_et");
        // The four buttons share this fragment as their click listener and get the same accent
        // style. onClick tells them apart by id.
        for (String id : new String[]{"wy_visitor_login_btn", "wy_account_login_btn", "wy_account_register_btn", "wy_phone_login_btn"}) {
            find(root, id).setOnClickListener(this);
            ViewUtils.applyAccentStyle(find(root, id));
        }
        ViewUtils.applyViewStyle(find(root, "wy_root_ll"));
        return root;
    }

    @Override
    public void onClick(View v) {
        // The ids are values resolved at run time, not constants, so an if-chain compares them
        // instead of a switch.
        if (v.getId() == ResourceUtils.getId("wy_visitor_login_btn", "id")) {
            presenter.visitorLogin();
        } else if (v.getId() == ResourceUtils.getId("wy_account_login_btn", "id")) {
            // One presenter method serves both buttons. true opens the account screen in login
            // mode, and false, below, opens it in register mode.
            presenter.accountLogin(true);
        } else if (v.getId() == ResourceUtils.getId("wy_account_register_btn", "id")) {
            presenter.accountLogin(false);
        } else if (v.getId() == ResourceUtils.getId("wy_phone_login_btn", "id")) {
            // The number is trimmed before it goes in. FirstLoginPresenter checks it and only then
            // calls openPhoneLogin.
            presenter.phoneLogin(phoneEt.getText().toString().trim());
        }
    }

    public void showMsg(String msg) {
        ToastUtils.showToast(msg);
    }

    /**
     * savedVisitor comes from FirstLoginView.getSavedVisitor and may be null. In that case the
     * bundle holds null under the account key.
     */
    void openVisitor(AccountInfo savedVisitor) {
        VisitorRegisterFragment fragment = VisitorRegisterFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ResourceUtils.getString(ResourceUtils.getId("wy_key_account_info", "string")), savedVisitor);
        fragment.setArguments(bundle);
        new VisitorLoginPresenter(fragment, new VisitorModelImpl());
        // showFragment is used here, whereas continueLogin uses replaceFragment. The new screen
        // goes into the same wy_content_fl container.
        FragmentNavigator.showFragment(getFragmentManager(), fragment, ResourceUtils.getId("wy_content_fl", "id"));
    }

    void openAccount(boolean isLogin) {
        WyAccountRegisterOrLoginFragment fragment = WyAccountRegisterOrLoginFragment.newInstance();
        Bundle bundle = new Bundle();
        // The mode flag is stored under the wy_key_is_login_view string key, which the account
        // screen reads from its arguments.
        bundle.putBoolean(ResourceUtils.getString(ResourceUtils.getId("wy_key_is_login_view", "string")), isLogin);
        fragment.setArguments(bundle);
        new WyAccountPresenter(fragment, new WyAccountModelImpl());
        FragmentNavigator.showFragment(getFragmentManager(), fragment, ResourceUtils.getId("wy_content_fl", "id"));
    }

    void openPhoneLogin(String phone) {
        PhoneRegisterFragment fragment = new PhoneRegisterFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ResourceUtils.getString(ResourceUtils.getId("key_phone_num", "string")), phone);
        fragment.setArguments(bundle);
        // The phone number reaches the code screen twice: in its arguments under key_phone_num,
        // and in its presenter's constructor.
        new PhoneRegisterPresenterImpl(fragment, phone);
        FragmentNavigator.showFragment(getFragmentManager(), fragment, ResourceUtils.getId("wy_content_fl", "id"));
    }
}
