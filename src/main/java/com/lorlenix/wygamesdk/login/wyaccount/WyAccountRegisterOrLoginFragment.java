/*
 * Shows one screen that switches between a register form and a login form for account-and-password
 * entry, and routes each outcome to another screen. onCreate reads the starting mode and a
 * prefilled account from the arguments, onCreateView inflates the layout and binds the views, and
 * onActivityCreated then picks the form, so the views exist before either layout method runs. The
 * submit button asks the presenter to register or log in, and the presenter answers through the
 * view methods: close the dialog, show a message, or open the bind-phone, real-name or agreement
 * screen. isLoginView and pendingSwitchToLogin together decide what the back key does.
 */
package com.lorlenix.wygamesdk.login.wyaccount;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.wanyugame.v7.widget.DefaultItemAnimator;
import android.wanyugame.v7.widget.LinearLayoutManager;
import android.wanyugame.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.login.phone.bind.AskBindPhoneFragment;
import com.lorlenix.wygamesdk.login.phone.recover.RecoverPwdFragment;
import com.lorlenix.wygamesdk.login.phone.recover.RecoverPwdModelImpl;
import com.lorlenix.wygamesdk.login.phone.recover.RecoverPwdPresenterImpl;
import com.lorlenix.wygamesdk.login.realname.RealNameFragment;
import com.lorlenix.wygamesdk.login.wyaccount.WyForgetPwd.ForgetPwdFragment;
import com.lorlenix.wygamesdk.utils.MarqueTextView;
import com.lorlenix.wygamesdk.utils.FragmentNavigator;
import com.lorlenix.wygamesdk.utils.ConfigManager;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;
import com.lorlenix.wygamesdk.view.LoggingInDialog;
import com.lorlenix.wygamesdk.view.RecyclerViewDivider;
import com.lorlenix.wygamesdk.config.SdkConfig;

public class WyAccountRegisterOrLoginFragment extends BaseFragment implements WyAccountRegisterOrLoginView, View.OnClickListener {

    /**
     * False by default, so the register form shows unless the arguments or a returned result set
     * it; showLoginLayout sets it to true, and delayLoginRunnable and onBackPressed read it.
     */
    boolean isLoginView = false;
    private WyAccountRegisterOrLoginPresenter presenter;
    private EditText pwdEt;
    EditText accountEt;
    private TextView registerHintUserAgreementTv;
    private TextView registerAccountTv;
    private TextView forgetPwdTv;
    private TextView registerHintTv;
    private TextView noAccountTv;

    private Button registerOrLoginBtn;

    private LoggingInDialog loggingInDialog;
    private LinearLayout registerOrLoginLy;
    private AccountAdapter popupAdapter;
    private ImageView dropDownIv;
    private ImageView showPwdIv;
    private PopupWindow popupWindow;
    private LinearLayout accountLl;
    private RecyclerView recyclerView;
    /**
     * Account taken from the arguments; it can be null when the key is absent.
     */
    private String wkAccount;
    private boolean pendingSwitchToLogin = false;// 标记返回时要切换回登录界面

    private void openUserAgreement() {
        showUserAgreementFragment();
    }

    private boolean pwdVisible = false; // false 密文 true 明文

    /**
     * The first call builds and shows the popup through showPopup; later calls reuse that window
     * and only show or hide it, so the adapter is never rebuilt after the first call.
     */
    private void togglePopup() {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                popupWindow.showAsDropDown(accountLl, 0, (int) ResourceUtils.getDimension(ResourceUtils.getId("wy_popup_window_drop_distance", "dimen")));
            }
        } else {
            showPopup();
        }
    }

    private void showForgetPwdFragment() {
        Fragment contactCustomerFragment = ForgetPwdFragment.newInstance();
        // Request code 1 is the code onActivityResult checks before it reads the is-login-view
        // flag from the returned intent.
        contactCustomerFragment.setTargetFragment(this, 1);
        FragmentNavigator.showFragment(getFragmentManager(), contactCustomerFragment, ResourceUtils.getId("wy_content_fl", "id"));
    }

    private void showRecoverPwdFragment() {
        RecoverPwdFragment recoverPwdFragment = RecoverPwdFragment.newInstance();
        // The presenter is built with the fragment and a new model just before the fragment is
        // shown, and it is not kept in a field here.
        new RecoverPwdPresenterImpl(recoverPwdFragment, new RecoverPwdModelImpl());
        FragmentNavigator.showFragment(getFragmentManager(), recoverPwdFragment, ResourceUtils.getId("wy_content_fl", "id"));
    }

    /**
     * Sets login mode, clears both fields, and shows the register link only when
     * SdkConfig.disableRegister is false. With no saved accounts it returns before touching the
     * drop-down icon, so the icon keeps its earlier visibility; otherwise the icon shows and the
     * first saved account fills the field, e.g. saved ["a", "b"] puts "a" there.
     */
    private void showLoginLayout() {
        isLoginView = true;
        accountEt.setText("");
        pwdEt.setText("");
        if(SdkConfig.disableRegister){
            noAccountTv.setVisibility(View.GONE);
            registerAccountTv.setVisibility(View.GONE);
        }else{
            noAccountTv.setVisibility(View.VISIBLE);
            registerAccountTv.setVisibility(View.VISIBLE);
        }

        forgetPwdTv.setVisibility(View.VISIBLE);
        registerHintTv.setVisibility(View.GONE);
        registerHintUserAgreementTv.setVisibility(View.GONE);
        registerOrLoginBtn.setText(ResourceUtils.getId("wy_login", "string"));
        if(SdkConfig.savedAccounts==null||SdkConfig.savedAccounts.size()<=0){
            return;
        }
        dropDownIv.setVisibility(View.VISIBLE);
        accountEt.setText(SdkConfig.savedAccounts.get(0));
    }

    /**
     * Leaves isLoginView unchanged; callers set it, as switchToRegister does before calling this.
     */
    private void showRegisterLayout() {
        accountEt.setText("");
        pwdEt.setText("");
        noAccountTv.setVisibility(View.GONE);
        registerAccountTv.setVisibility(View.GONE);
        forgetPwdTv.setVisibility(View.GONE);
        registerHintTv.setVisibility(View.VISIBLE);
        registerHintUserAgreementTv.setVisibility(View.VISIBLE);
        registerOrLoginBtn.setText(ResourceUtils.getId("wy_register", "string"));
        dropDownIv.setVisibility(View.GONE);
    }

    private void showUserAgreementFragment() {
        FragmentNavigator.showFragment(getFragmentManager(), UserAgreementFragment.newInstance(), ResourceUtils.getId("wy_content_fl", "id"));

    }

    private void initViews(View v) {
        registerHintUserAgreementTv = v.findViewById(ResourceUtils.getId("wy_register_hint_user_agreement_tv", "id"));
        registerAccountTv = v.findViewById(ResourceUtils.getId("wy_register_account_tv", "id"));
        registerHintTv = v.findViewById(ResourceUtils.getId("wy_register_hint_tv", "id"));
        noAccountTv = v.findViewById(ResourceUtils.getId("wy_no_account_tv", "id"));
        forgetPwdTv = v.findViewById(ResourceUtils.getId("wy_forget_pwd_tv", "id"));

        registerOrLoginBtn = v.findViewById(ResourceUtils.getId("wy_register_or_login_btn", "id"));

        accountEt = v.findViewById(ResourceUtils.getId("wk_account_et", "id"));
        pwdEt = v.findViewById(ResourceUtils.getId("wy_pwd_et", "id"));
        MarqueTextView.applyTo(pwdEt);
        dropDownIv = v.findViewById(ResourceUtils.getId("wy_drop_down_iv", "id"));
        showPwdIv = v.findViewById(ResourceUtils.getId("wy_iv_psd_un_look","id"));

        accountLl = v.findViewById(ResourceUtils.getId("wy_account_ll", "id"));

        registerOrLoginLy = v.findViewById(ResourceUtils.getId("wy_fragment_wk_account_register_or_login_ly", "id"));

        // 用户协议
        registerHintUserAgreementTv.setOnClickListener(this);
        registerAccountTv.setOnClickListener(this);
        forgetPwdTv.setOnClickListener(this);
        registerOrLoginBtn.setOnClickListener(this);
        dropDownIv.setOnClickListener(this);
        showPwdIv.setOnClickListener(this);
        v.findViewById(ResourceUtils.getId("wy_forget_pwd_contact_customer", "id")).setOnClickListener(this);

        ViewUtils.applyViewStyle(this.registerOrLoginLy);
        ViewUtils.applyAccentStyle(this.registerOrLoginBtn);
        ViewUtils.applyAccentStyle(this.registerHintUserAgreementTv);
        ViewUtils.applyAccentStyle(this.registerAccountTv);
        ViewUtils.applyAccentStyle(this.forgetPwdTv);

        ViewUtils.applyViewStyle(this.registerHintTv);
        ViewUtils.applyViewStyle(this.noAccountTv);

    }

    final void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public static WyAccountRegisterOrLoginFragment newInstance() {
        return new WyAccountRegisterOrLoginFragment();
    }

    /**
     * Builds the drop-down list over SdkConfig.savedAccounts and shows it below the account row,
     * lowered by the drop-distance dimension. A tapped row copies that list's entry at the same
     * position into the account field and closes the popup.
     */
    private void showPopup() {
        popupAdapter = new AccountAdapter(SdkConfig.savedAccounts, new AccountAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                accountEt.setText(SdkConfig.savedAccounts.get(position));
                dismissPopup();
            }
        });

        recyclerView = new RecyclerView(ResourceUtils.getContext());
        recyclerView.setBackgroundResource(ResourceUtils.getId("wy_shape_popup_window", "drawable"));
        recyclerView.setPadding((int) ResourceUtils.getDimension(ResourceUtils.getId("wy_rv_padding", "dimen")),
                (int) ResourceUtils.getDimension(ResourceUtils.getId("wy_rv_padding", "dimen")),
                (int) ResourceUtils.getDimension(ResourceUtils.getId("wy_rv_padding", "dimen")),
                (int) ResourceUtils.getDimension(ResourceUtils.getId("wy_rv_padding", "dimen")));

        recyclerView.setLayoutManager(new LinearLayoutManager(ResourceUtils.getContext()));
        recyclerView.setAdapter(popupAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        RecyclerViewDivider dividerItemDecoration = new RecyclerViewDivider(LinearLayoutManager.VERTICAL);
        dividerItemDecoration.setSize(1);
        dividerItemDecoration.setColor(0xFFdddddd);
        recyclerView.addItemDecoration(dividerItemDecoration);
        // Width comes from a dimension resource and height wraps the rows, so a longer saved list
        // makes a taller popup.
        popupWindow = new PopupWindow(recyclerView, (int) ResourceUtils.getDimension(ResourceUtils.getId("wy_right_common_width", "dimen")), ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.showAsDropDown(accountLl, 0, (int) ResourceUtils.getDimension(ResourceUtils.getId("wy_popup_window_drop_distance", "dimen")));
    }

    /**
     * Marks that the register form was reached from login, so onBackPressed returns to the login
     * form instead of leaving the screen.
     */
    private void switchToRegister() {
        isLoginView = false; // 需要切换状态为注册
        // 标记上一次操作是注册
        pendingSwitchToLogin = true;
        showRegisterLayout();
    }

    /**
     * Register and login both submit through this one presenter call.
     */
    private void doLogin() {
        presenter.registerOrLogin();
    }

    @Override
    public void showBindPhoneFragment(AccountInfo accountInfo, String actionType) {
        Fragment fragment = new AskBindPhoneFragment();
        Bundle args = new Bundle();
        args.putParcelable(ResourceUtils.getString(ResourceUtils.getId("wy_key_account_info", "string")), accountInfo);
        args.putString(ResourceUtils.getString(ResourceUtils.getId("wy_real_name_action", "string")), actionType);
        fragment.setArguments(args);
        FragmentNavigator.showFragment(getFragmentManager(), fragment, ResourceUtils.getId("wy_content_fl", "id"));
    }

    @Override
    public void showRealNameFragment(AccountInfo accountInfo, boolean isCoerce) {
        Fragment fragment = new RealNameFragment();
        Bundle args = new Bundle();
        args.putParcelable(ResourceUtils.getString(ResourceUtils.getId("wy_key_account_info", "string")), accountInfo);
        args.putBoolean(ResourceUtils.getString(ResourceUtils.getId("wy_is_coerce", "string")), isCoerce);
        fragment.setArguments(args);
        FragmentNavigator.showFragment(getFragmentManager(), fragment, ResourceUtils.getId("wy_content_fl", "id"));
    }

    @Override
    public void setPresenter(WyAccountRegisterOrLoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onLoginSuccess(boolean isDirectLogin, AccountInfo accountInfo, String token) {
        if (!ConfigManager.getInstance().getBoolean("wy_user_privacy_is_show", false)) {
            showUserPrivacyAgreement(accountInfo);
        } else {
            WyGameHandler.loginSuccess(isDirectLogin, accountInfo, token);
        }
    }

    /**
     * Checks the flag again, so a direct call opens the agreement only while the flag is false.
     * isUserPrivacy set to true marks this variant, unlike the one from showUserAgreementFragment,
     * which gets no arguments.
     */
    public void showUserPrivacyAgreement(AccountInfo accountInfo) {
        //如果弹过则不再弹了
        if (!ConfigManager.getInstance().getBoolean("wy_user_privacy_is_show", false)) {
            Fragment fragment = UserAgreementFragment.newInstance();
            Bundle args = new Bundle();
            args.putParcelable(ResourceUtils.getString(ResourceUtils.getId("wy_key_account_info", "string")), accountInfo);
            args.putBoolean("isUserPrivacy", true);
            fragment.setArguments(args);
            FragmentNavigator.showFragment(getFragmentManager(), fragment, ResourceUtils.getId("wy_content_fl", "id"));
        }
    }

    /**
     * <p>Feature: hide logging in dialog </p>
     */
    @Override
    public void hideLoggingDialog() {
        if (loggingInDialog != null && loggingInDialog.isShowing()) {
            loggingInDialog.dismiss();
        }
        // Also closes the base loading dialog that delayLogin opens, so both kinds of waiting
        // indicator end here.
        dismissLoadingDialog();
    }

    @Override
    public void delayLogin() {
        showLoadingDialog();
        // Shows the loading dialog first, then runs delayLoginRunnable after the wait given by the
        // integer resource. The runnable reads isLoginView when it runs, not when it is posted, so
        // a mode change in between changes what the presenter receives.
        mHandler.postDelayed(delayLoginRunnable, ResourceUtils.getInteger(ResourceUtils.getId("wy_delayed_login_duration", "integer")));
    }

    private Runnable delayLoginRunnable = new Runnable() {
        @Override
        public void run() {
            presenter.onDelayedLogin(isLoginView);
        }
    };

    @Override
    public String getAccount() {
        // Trimmed, so " abc " returns "abc"; getPassword trims the same way, so spaces at either
        // end of a password are never sent.
        return accountEt.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        return pwdEt.getText().toString().trim();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A non-empty wkAccount replaces the saved account that showLoginLayout put in the field;
        // a null or empty one leaves that account in place.
        if (isLoginView) {
            showLoginLayout();
            if (!TextUtils.isEmpty(wkAccount)) {
                accountEt.setText(wkAccount);
            }
        } else {
            showRegisterLayout();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with request code 1 and non-null data changes the mode, and a
        // missing extra gives false. The layout is not redrawn here.
        if (Activity.RESULT_OK == resultCode) {
            if (1 == requestCode) {
                if (null != data) {
                    WyAccountRegisterOrLoginFragment.this.isLoginView = data.getBooleanExtra(ResourceUtils.getString(ResourceUtils.getId("wy_key_is_login_view", "string")), false);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtils.getId("wy_register_hint_user_agreement_tv", "id")) {
            openUserAgreement();
        } else if (v.getId() == ResourceUtils.getId("wy_register_account_tv", "id")) {
            // The register link does nothing while registration is disabled, even though
            // showLoginLayout already hides it in that case.
            if(!SdkConfig.disableRegister){
                switchToRegister();
            }
        } else if (v.getId() == ResourceUtils.getId("wy_forget_pwd_tv", "id")) {
            showRecoverPwdFragment();
        } else if (v.getId() == ResourceUtils.getId("wy_forget_pwd_contact_customer", "id")) {
            showForgetPwdFragment();
        } else if (v.getId() == ResourceUtils.getId("wy_register_or_login_btn", "id")) {
            doLogin();
        } else if (v.getId() == ResourceUtils.getId("wy_drop_down_iv", "id")) {
            togglePopup();
        }
        else if (v.getId() == ResourceUtils.getId("wy_iv_psd_un_look", "id")) {
            // pwdVisible false means the password is masked. The first tap shows plain text and
            // the open-eye icon, and the next tap masks it again; the flag flips after each tap.
            if(!pwdVisible){
                showPwdIv.setImageResource(ResourceUtils.getId("wy_iv_psd_look","drawable"));
                pwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

            }else{
                showPwdIv.setImageResource(ResourceUtils.getId("wy_iv_psd_unlook","drawable"));
                pwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            pwdVisible=!pwdVisible;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key reads as false, which keeps the register form.
            isLoginView = bundle.getBoolean(ResourceUtils.getString(ResourceUtils.getId("wy_key_is_login_view", "string")));
            wkAccount = bundle.getString(ResourceUtils.getString(ResourceUtils.getId("wy_key_wk_account", "string")));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(
                ResourceUtils.getId("wy_fragment_wk_account_register_or_login", "layout"),
                container, false);
        v.setOnTouchListener(this);
        initViews(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus on the root view lets its key listener see the back key. The listener only closes
        // the popup and returns false, so the back press still goes on to other handlers.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // 获取到按键监听
                if (KeyEvent.ACTION_UP == keyEvent.getAction()) {
                    if (KeyEvent.KEYCODE_BACK == keyCode) {
                        dismissPopup();
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // In login mode, back clears isLoginView and leaves. In register mode reached through
        // switchToRegister, the first back returns to the login form and clears
        // pendingSwitchToLogin, and a second back then leaves. Register mode from the start leaves
        // at once. The popup is closed in every case.
        if (isLoginView) {
            //说明是从真正登录界面走
            isLoginView = false;
            super.onBackPressed();
        } else {
            //登录界面的注册模式
            if (pendingSwitchToLogin) {
                pendingSwitchToLogin = false;
                showLoginLayout();
            } else {
                //actually back
                super.onBackPressed();
            }
        }
        dismissPopup();
    }

    @Override
    public void showMsg(String msg) {
        ToastUtils.showToast(msg);
    }

    @Override
    public void onHidden() {
        // The popup is closed so it does not stay on screen after this fragment is hidden.
        dismissPopup();
    }
}
