/*
 * Shows the account to log back in with, lets the user pick or remove another saved account from a
 * drop-down list, and starts login after a short delay. The starting account comes from the
 * fragment arguments in onCreate. It is drawn into the name text and type icon once initViews has
 * run. The list popup is built lazily: until showAccounts is called with the accounts, each tap on
 * the account row asks the presenter for them. Login itself goes through the presenter after the
 * delay. The first-login, phone-binding and real-name screens replace this fragment in the
 * wy_content_fl container.
 */
package com.lorlenix.wygamesdk.login.second.select;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.wanyugame.v7.widget.DefaultItemAnimator;
import android.wanyugame.v7.widget.LinearLayoutManager;
import android.wanyugame.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.login.first.FirstLoginFragment;
import com.lorlenix.wygamesdk.login.first.FirstLoginPresenter;
import com.lorlenix.wygamesdk.login.first.FirstLoginView;
import com.lorlenix.wygamesdk.login.phone.bind.AskBindPhoneFragment;
import com.lorlenix.wygamesdk.login.realname.RealNameFragment;
import com.lorlenix.wygamesdk.utils.AppInfoUtils;
import com.lorlenix.wygamesdk.utils.BitmapSaver;
import com.lorlenix.wygamesdk.utils.ConfigManager;
import com.lorlenix.wygamesdk.utils.FragmentNavigator;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;
import com.lorlenix.wygamesdk.view.LoggingInDialog;
import com.lorlenix.wygamesdk.view.RecyclerViewDivider;

import java.util.List;

import com.lorlenix.wygamesdk.config.SdkConfig;

public class SwitchLoggedinAccountFragment extends BaseFragment implements SwitchAccountView, View.OnClickListener {
    /**
     * Must be set through setPresenter before any click, since toggleAccountPopup and the delayed
     * login task call it without a null check.
     */
    private SwitchAccountPresenter presenter;

    private AccountAdapter accountAdapter;
    private RecyclerView accountRecyclerView;
    /**
     * Null until showAccounts first runs; toggleAccountPopup uses that to decide between asking
     * for the list and showing the existing popup.
     */
    private PopupWindow accountPopup;
    private TextView accountNameView;
    private ImageView accountTypeIcon;
    private TextView otherLoginWayView;
    private TextView titleView;
    private Button loginButton;
    private LinearLayout rootLayout;
    private LinearLayout switchAccountLayout;
    ImageView gameLogoView;

    /**
     * The account the login button will use. It is set from the arguments, by picking a row, or by
     * removing the selected row, and is read only when the delayed login task runs.
     */
    AccountInfo selectedAccount;


    /**
     * Looks up every view by resource name and wires the three clickable ones to onClick. It must
     * run before refreshSelectedAccount, which writes into accountNameView and accountTypeIcon.
     */
    private void initViews(View view) {
        switchAccountLayout = view.findViewById(ResourceUtils.getResId("wy_switch_account_ll", "id"));
        accountNameView = view.findViewById(ResourceUtils.getResId("xx_account_tv", "id"));
        accountTypeIcon = view.findViewById(ResourceUtils.getResId("wy_account_type_icon_iv", "id"));
        otherLoginWayView = view.findViewById(ResourceUtils.getResId("wy_other_login_way_iv", "id"));
        loginButton = view.findViewById(ResourceUtils.getResId("wy_login_btn", "id"));
        rootLayout = view.findViewById(ResourceUtils.getResId("wy_fragment_switch_loggedin_account_ly", "id"));
        gameLogoView = view.findViewById(ResourceUtils.getResId("wk_game_iv", "id"));
        titleView = view.findViewById(ResourceUtils.getResId("wy_title_tv", "id"));

        switchAccountLayout.setOnClickListener(this);
        otherLoginWayView.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        // logo
        titleView.setText(AppInfoUtils.getAppName());
        // A non-empty SdkConfig value is used as is; the ConfigManager entry is only a fallback.
        String wyLogoImUrl = getConfigString("wyLogoImUrl", SdkConfig.logoImageUrl);
        // With a logo URL the image replaces the title; without one, the app-name title is shown
        // and styled instead.
        if (!TextUtils.isEmpty(wyLogoImUrl)) {
            gameLogoView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
            BitmapSaver.loadImage(wyLogoImUrl, gameLogoView);
        } else {
            gameLogoView.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            ViewUtils.applyViewStyle(titleView);
        }

        ViewUtils.applyViewStyle(rootLayout);
        ViewUtils.applyViewStyle(accountTypeIcon);
        ViewUtils.applyViewStyle(loginButton);
        ViewUtils.applyViewStyle(otherLoginWayView);

    }

    /**
     * Returns value unchanged when it is non-empty, otherwise the ConfigManager entry for key,
     * otherwise an empty string, so the result is never null; e.g. value null and no config entry
     * gives "".
     */
    private String getConfigString(String key, String value) {
        // 传入值为空时从配置中读取
        if (TextUtils.isEmpty(value)) {
            if (!TextUtils.isEmpty(ConfigManager.getInstance().getString(key))) {
                value = ConfigManager.getInstance().getString(key);
            } else {
                value = "";
            }
        }
        return value;
    }


    /**
     * 延迟登录
     */
    private void delayLogin() {
        showLoadingDialog();
        // The task reads selectedAccount when it fires, not when the button is pressed, so any
        // change to the selection before then changes which account logs in.
        mHandler.postDelayed(delayedLoginTask, ResourceUtils.getInteger(ResourceUtils.getResId("wy_delayed_login_duration", "integer")));
    }

    /**
     * 显示或隐藏帐号列表弹窗，尚未创建时请求帐号列表
     */
    private void toggleAccountPopup() {
        // Second and later taps only toggle the existing popup; its list is not reloaded.
        if (accountPopup != null) {
            if (accountPopup.isShowing()) {
                accountPopup.dismiss();
            } else {
                accountPopup.showAsDropDown(switchAccountLayout, 0, (int) ResourceUtils.getDimension(ResourceUtils.getResId("wy_popup_window_drop_distance", "dimen")));
            }

        } else {
            // No popup yet, so ask the presenter for the accounts; showAccounts creates and shows
            // the popup when it is called with them.
            presenter.showAccountList();
        }
    }

    public SwitchLoggedinAccountFragment() {
        // 此 Handler 创建后未被保存引用
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    Bitmap bitmap = (Bitmap) msg.obj;
                    gameLogoView.setImageBitmap(bitmap);
                }
            }
        };
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment SwitchLoggedinAccountFragment.
     */
    public static SwitchLoggedinAccountFragment newInstance() {
        return new SwitchLoggedinAccountFragment();
    }

    /**
     * Does nothing while selectedAccount is null. A login type matching none of the four resource
     * strings updates the name but leaves the previous icon in place.
     */
    final void refreshSelectedAccount() {
        if (selectedAccount != null) {
            accountNameView.setText(selectedAccount.getAccount());
            String loginType = selectedAccount.getLoginType();
            if (ResourceUtils.getString(ResourceUtils.getResId("wy_login_type_visitor", "string")).equals(loginType)) {
                accountTypeIcon.setImageResource(ResourceUtils.getResId("wy_iv_visitor_login_small", "drawable"));
            } else if (ResourceUtils.getString(ResourceUtils.getResId("wy_login_type_wk_account", "string")).equals(loginType)) {
                accountTypeIcon.setImageResource(ResourceUtils.getResId("wy_iv_wk_account_login_small", "drawable"));
            } else if (ResourceUtils.getString(ResourceUtils.getResId("wy_login_type_wx", "string")).equals(loginType)) {
                accountTypeIcon.setImageResource(ResourceUtils.getResId("wy_iv_wx_login_small", "drawable"));
            } else if (ResourceUtils.getString(ResourceUtils.getResId("wy_login_type_phone_verification_code", "string")).equals(loginType)) {
                accountTypeIcon.setImageResource(ResourceUtils.getResId("wy_iv_phone_login_small", "drawable"));
            }
        }

    }

    @Override
    public void showBindPhone(AccountInfo account, String actionType) {
        Fragment fragment = new AskBindPhoneFragment();
        Bundle bundle = new Bundle();
        // The account travels under the same resource-string key that onCreate reads back.
        bundle.putParcelable(ResourceUtils.getString(ResourceUtils.getResId("wy_key_account_info", "string")), account);
        bundle.putString(ResourceUtils.getString(ResourceUtils.getResId("wy_real_name_action", "string")), actionType);
        fragment.setArguments(bundle);
        FragmentNavigator.replaceFragment(getFragmentManager(), fragment, ResourceUtils.getResId("wy_content_fl", "id"));
    }

    @Override
    public void showRealName(AccountInfo account, boolean coerce) {
        Fragment fragment = new RealNameFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ResourceUtils.getString(ResourceUtils.getResId("wy_key_account_info", "string")), account);
        bundle.putBoolean(ResourceUtils.getString(ResourceUtils.getResId("wy_is_coerce", "string")), coerce);
        fragment.setArguments(bundle);
        FragmentNavigator.replaceFragment(getFragmentManager(), fragment, ResourceUtils.getResId("wy_content_fl", "id"));
    }


    @Override
    public void setPresenter(SwitchAccountPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showAccounts(final List<AccountInfo> accounts) {
        // Each call builds a fresh adapter, RecyclerView and PopupWindow, replacing the previous
        // popup reference. The positions given to the listener index into this accounts list.
        accountAdapter = new AccountAdapter(accounts, new AccountAdapter.AccountAdapterListener() {
            @Override
            public void onAccountSelected(int position) {
                selectedAccount = accounts.get(position);
                refreshSelectedAccount();
                dismissPopup();
            }

            @Override
            public void onAccountRemoved(int position) {
                AccountInfo toRemove = accounts.get(position);
                // The row is removed from the local list and the adapter refreshed first, so the
                // UI updates before storage is touched.
                accounts.remove(position);
                accountAdapter.refresh();

                // Removing the selected account moves the selection to the new first row. Removing
                // the last account leaves nothing to log in, so the first-login screen opens.
                if (selectedAccount != null && TextUtils.equals(toRemove.getUid(), selectedAccount.getUid())) {
                    // E.g. with accounts A, B, C and B selected, removing position 1 leaves A, C
                    // and selects A; removing A instead keeps B selected.
                    if (accounts.size() > 0) {
                        selectedAccount = accounts.get(0);
                        refreshSelectedAccount();
                    } else {
                        switchToFirstLogin();
                    }
                }

                // Storage deletion happens after the UI change, including after switchToFirstLogin
                // has replaced this screen.
                presenter.removeAccount(toRemove.getUid());
            }
        });
        accountRecyclerView = new RecyclerView(ResourceUtils.getContext());
        accountRecyclerView.setBackgroundResource(ResourceUtils.getResId("wy_shape_popup_window","drawable"));
        accountRecyclerView.setPadding((int) ResourceUtils.getDimension(ResourceUtils.getResId("wy_rv_padding", "dimen")),
                (int) ResourceUtils.getDimension(ResourceUtils.getResId("wy_rv_padding", "dimen")),
                (int) ResourceUtils.getDimension(ResourceUtils.getResId("wy_rv_padding", "dimen")),
                (int) ResourceUtils.getDimension(ResourceUtils.getResId("wy_rv_padding", "dimen")));
        accountRecyclerView.setLayoutManager(new LinearLayoutManager(ResourceUtils.getContext()));
        accountRecyclerView.setAdapter(accountAdapter);
        accountRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A vertical divider one unit thick between rows, in a fully opaque gray.
        RecyclerViewDivider divider = new RecyclerViewDivider(LinearLayoutManager.VERTICAL);
        divider.setSize(1);
        divider.setColor(0xffdddddd);
        accountRecyclerView.addItemDecoration(divider);

        // Width comes from a dimen resource and height wraps the list; the popup opens straight
        // away below the switch-account row.
        accountPopup = new PopupWindow(accountRecyclerView, (int) ResourceUtils.getDimension(ResourceUtils.getResId("wy_right_common_width", "dimen")), ViewGroup.LayoutParams.WRAP_CONTENT);
        accountPopup.showAsDropDown(switchAccountLayout, 0, (int) ResourceUtils.getDimension(ResourceUtils.getResId("wy_popup_window_drop_distance", "dimen")));
    }

    @Override
    public void showMsg(String msg) {
        ToastUtils.showToast(msg);
    }

    @Override
    public void onLoginResult(boolean isLogged, AccountInfo account, final String errMsg) {
        // The result is handed to WyGameHandler; this screen does not react to it itself.
        WyGameHandler.handleLoginResult(isLogged, account, errMsg);
    }

    @Override
    public void hideLoading() {
        // Closes the logging-in dialog if one is showing, and also the base-class loading dialog
        // opened by delayLogin.
        if (loggingInDialog != null && loggingInDialog.isShowing()) loggingInDialog.dismiss();
        dismissLoadingDialog();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so the views filled in by initViews exist and the account read
        // in onCreate can be drawn.
        refreshSelectedAccount();
    }

    @Override
    public void onClick(View v) {
        // IDs are compared by looking up resource names at click time, matching the three
        // listeners set in initViews.
        if (v.getId() == ResourceUtils.getResId("wy_switch_account_ll", "id")) {
            // 切换账号 点击
            toggleAccountPopup();
        } else if (v.getId() == ResourceUtils.getResId("wy_other_login_way_iv", "id")) {
            switchToFirstLogin();
        } else if (v.getId() == ResourceUtils.getResId("wy_login_btn", "id")) {
            delayLogin();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Missing arguments leave selectedAccount null, and then no account is drawn until one
            // is picked from the list.
            selectedAccount = args.getParcelable(ResourceUtils.getString(ResourceUtils.getResId("wy_key_account_info", "string")));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(ResourceUtils.getResId("wy_fragment_switch_loggedin_account", "layout"), container, false);
        view.setOnTouchListener(this);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Closes the popup anchored to switchAccountLayout so it does not stay on screen after
        // this view is destroyed.
        dismissPopup();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused to receive key events through the listener
        // below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();

        // this.getView() 是碎片内根视图
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 拦截返回键的抬起事件
                return KeyEvent.ACTION_UP == event.getAction() && KeyEvent.KEYCODE_BACK == keyCode;
            }
        });
    }

    /**
     * 切换到第一次登录界面
     */
    public void switchToFirstLogin() {
        // Opens the first-login screen flagged with isSwitchAccount and wires a new
        // FirstLoginPresenter to it; this fragment keeps no reference to that presenter.
        FirstLoginFragment firstLoginFragment = FirstLoginFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSwitchAccount", true);
        firstLoginFragment.setArguments(bundle);
        new FirstLoginPresenter(firstLoginFragment, new FirstLoginView());
        FragmentNavigator.replaceFragment(getFragmentManager(), firstLoginFragment, ResourceUtils.getResId("wy_content_fl", "id"));
    }

    public void dismissPopup() {
        // Does nothing before the popup exists or while it is already hidden.
        if (accountPopup != null && accountPopup.isShowing()) accountPopup.dismiss();
    }


    private LoggingInDialog loggingInDialog;

    private Runnable delayedLoginTask = new Runnable() {
        @Override
        public void run() {
            // Uses whatever selectedAccount holds when the delay expires.
            presenter.loginAccount(selectedAccount);
        }
    };

}
