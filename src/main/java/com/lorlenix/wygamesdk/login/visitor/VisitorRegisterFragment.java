/*
 * Runs the visitor-registration screen. The login source comes from the fragment arguments, and
 * the presenter reports back through the view methods. For a new visitor, prepareLogin saves a
 * screenshot of the credentials when storage permission allows and then starts a countdown. When
 * the countdown ends, handleLoginResult reads the server's follow-up actions and opens the
 * bind-phone, real-name or agreement screen, or reports the result. The account and body are kept
 * in fields between prepareLogin and the permission callback, and the hardware back key is
 * swallowed while the screen is resumed.
 */
package com.lorlenix.wygamesdk.login.visitor;

import android.Manifest;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginActions;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.login.phone.bind.AskBindPhoneFragment;
import com.lorlenix.wygamesdk.login.realname.RealNameFragment;
import com.lorlenix.wygamesdk.login.second.select.AccountModelImpl;
import com.lorlenix.wygamesdk.login.second.select.SwitchAccountPresenterImpl;
import com.lorlenix.wygamesdk.login.second.select.SwitchLoggedinAccountFragment;
import com.lorlenix.wygamesdk.login.wyaccount.UserAgreementFragment;
import com.lorlenix.wygamesdk.utils.BitmapSaver;
import com.lorlenix.wygamesdk.utils.ConfigManager;
import com.lorlenix.wygamesdk.utils.FragmentNavigator;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;

import java.util.List;

import com.lorlenix.wygamesdk.config.SdkConfig;

public class VisitorRegisterFragment extends BaseFragment implements LoginView {

    /**
     * This is set through setPresenter and must be in place before onActivityCreated, which calls
     * it without a null check.
     */
    private VisitorModel.VisitorPresenter presenter;
    private LinearLayout rootLayout;
    private TextView accountText;
    private TextView passwordText;
    private TextView tipsText;
    TextView countDownText;
    private ProgressBar countDownProgress;

    private String wxLoginCode; // 微信登录的code值（当该值不为空的时，则为代码实现微信登录）

    /**
     * These hold prepareLogin's arguments across the asynchronous permission request, so that
     * onRequestPermissionsResult can start the countdown with them.
     */
    private AccountInfo accountInfo;
    private ResultLoginBody loginBody;

    /**
     * This is read from the arguments; it is used for a saved login only when its login type
     * matches the visitor type string.
     */
    private AccountInfo visitorAccountInfo;
    /**
     * 初始化Views
     *
     * @param view 视图
     */
    private void initViews(View view) {
        // Views are found by resource name through ResourceUtils, so each of these names must
        // exist in the inflated layout, or the field stays null.
        rootLayout = view.findViewById(ResourceUtils.getResId("wy_root_ll", "id"));
        accountText = view.findViewById(ResourceUtils.getResId("xx_account_tv", "id"));
        passwordText = view.findViewById(ResourceUtils.getResId("wy_pwd_tv", "id"));
        tipsText = view.findViewById(ResourceUtils.getResId("wy_tips_tv", "id"));
        countDownText = view.findViewById(ResourceUtils.getResId("wy_count_down_tv", "id"));
        countDownProgress = view.findViewById(ResourceUtils.getResId("wy_count_down_pb", "id"));
        ViewUtils.applyViewStyle(rootLayout);
    }

    /**
     * 通知外部登录成功
     *
     * @param account AccountInfo
     */
    private void notifyLoginSuccess(AccountInfo account) {
        // The listener receives only the uid and token; when no listener is registered, nothing
        // happens.
        if (null != WyGameHandler.loginListener) {
            WyGameHandler.loginListener.onSuccess(new LoginInfo(account.getUid(), account.getToken()));
        }
    }

    public static VisitorRegisterFragment newInstance() {
        return new VisitorRegisterFragment();
    }

    /**
     * 截图并保存
     */
    private void saveScreenshot() {
        // The tip is hidden before capture so that it is not in the image. It reappears with the
        // saved message only when saveBitmap returns true; otherwise it stays hidden.
        tipsText.setVisibility(View.GONE);
        //使用getDrawingCache()得到截图
        rootLayout.setDrawingCacheEnabled(true);
        // The cache is copied into a new bitmap before caching is turned off, because disabling
        // the drawing cache can free the cached bitmap.
        Bitmap bitmap = Bitmap.createBitmap(rootLayout.getDrawingCache());
        rootLayout.setDrawingCacheEnabled(false);
        if (BitmapSaver.saveBitmap(bitmap)) {
            tipsText.setVisibility(View.VISIBLE);
            tipsText.setText(ResourceUtils.getString(ResourceUtils.getResId("wy_capture_saved", "string")));
        }
    }

    @Override
    public void showSwitchAccount(AccountInfo accountInfo) {
        SwitchLoggedinAccountFragment switchAccountFragment = SwitchLoggedinAccountFragment.newInstance();
        Bundle bundle = new Bundle();
        // The account travels under the key held in the wy_key_account_info string, the same key
        // that every screen opened from this fragment receives.
        bundle.putParcelable(ResourceUtils.getString(ResourceUtils.getResId("wy_key_account_info", "string")), accountInfo);
        switchAccountFragment.setArguments(bundle);
        new SwitchAccountPresenterImpl(switchAccountFragment, new AccountModelImpl());
        FragmentNavigator.showFragment(getFragmentManager(), switchAccountFragment
                , ResourceUtils.getResId("wy_content_fl", "id"));
    }

    @Override
    public void handleLoginResult(AccountInfo account, ResultLoginBody result) {
        // The action list is reduced to one type string. For example, a mobile action with force
        // "0" and a real_name action with force "1" give "mobile&real_name_must", and only a
        // real_name action with force "0" gives "real_name". If a type repeats, the last one in
        // the list wins.
        String type; // 实名认证，绑定手机 - 选择项
        boolean isSubscribed = false; // 是否关注
        List<ResultLoginActions> list = result.getActions();
        if (null != list && list.size() > 0) {
            String mobileType = "";
            String realNameType = "";
            for (ResultLoginActions action : list) {
                if (action.getType().equals("subscribe")) {
                    isSubscribed = true;
                }
                if (action.getType().equals("mobile")) {
                    if (action.getForce().equals("1")) {
                        mobileType = "mobile_must";
                    } else {
                        mobileType = "mobile";
                    }
                } else if (action.getType().equals("real_name")) {
                    if (action.getForce().equals("1")) {
                        realNameType = "real_name_must";
                    } else {
                        realNameType = "real_name";
                    }
                }
            }
            // The mobile part always comes first, which gives the fixed spellings the switch below
            // matches.
            if (!mobileType.equals("") && !realNameType.equals("")) {
                type = mobileType + "&" + realNameType;
            } else if (!mobileType.equals("") || !realNameType.equals("")) {
                type = mobileType + realNameType;
            } else {
                type = "";
            }
        } else {
            type = "";
        }

        // The flag is written on every call, so a body with no subscribe action resets it to
        // false.
        SdkConfig.isSubscribed = isSubscribed;

        // With early notification on, the game's listener hears of success before any bind,
        // real-name or agreement screen is shown.
        if (WyGameHandler.notifyLoginEarly) {
            notifyLoginSuccess(account);
        }

        // For optional phone binding, a set no-remind flag suppresses the prompt for one day from
        // the stored time. For example, 10 hours after it was set the login finishes; after 25
        // hours the prompt appears again.
        if (!type.equals("")) {
            switch (type) {
                case "mobile":
                    // 自由绑定手机号码
                    if (!ConfigManager.getInstance().getBoolean(ResourceUtils.getString(ResourceUtils.getResId("wy_key_no_remind_again", "string")), false)) {
                        showBindPhone(account, "mobile");
                    } else {
                        long time = ConfigManager.getInstance().getLong("key_no_remind_again_time");
                        //过期时间为一天
                        if (System.currentTimeMillis() - time >= DateUtils.DAY_IN_MILLIS) {
                            showBindPhone(account, "mobile");
                        } else {
                            finishLogin(true, account, "");
                        }
                    }
                    break;
                case "mobile_must":
                    // 必须绑定手机号码
                    showBindPhone(account, "mobile_must");
                    break;
                case "real_name":
                    // 自由实名认证
                    showRealName(account, false);
                    break;
                case "real_name_must":
                    // 必须实名认证
                    showRealName(account, true);
                    break;
                // Inside the suppression window the phone step is skipped, but optional real-name
                // verification is still offered.
                case "mobile&real_name":
                    // 自由绑定手机号码和自由实名认证
                    if (!ConfigManager.getInstance().getBoolean(ResourceUtils.getString(ResourceUtils.getResId("wy_key_no_remind_again", "string")), false)) {
                        showBindPhone(account, "mobile&real_name");
                    } else {
                        long time = ConfigManager.getInstance().getLong("key_no_remind_again_time");
                        //过期时间为一天
                        if (System.currentTimeMillis() - time >= DateUtils.DAY_IN_MILLIS) {
                            showBindPhone(account, "mobile&real_name");
                        } else {
                            showRealName(account, false);
                        }
                    }
                    break;
                // Inside the suppression window the phone step is skipped and mandatory real-name
                // verification follows.
                case "mobile&real_name_must":
                    // 自由绑定手机号码，必须实名认证
                    if (!ConfigManager.getInstance().getBoolean(ResourceUtils.getString(ResourceUtils.getResId("wy_key_no_remind_again", "string")), false)) {
                        showBindPhone(account, "mobile&real_name_must");
                    } else {
                        long time = ConfigManager.getInstance().getLong("key_no_remind_again_time");
                        //过期时间为一天
                        if (System.currentTimeMillis() - time >= DateUtils.DAY_IN_MILLIS) {
                            showBindPhone(account, "mobile&real_name_must");
                        } else {
                            showRealName(account, true);
                        }
                    }
                    break;
                // Mandatory binding ignores the no-remind flag. The full action string is passed
                // on, so the bind screen receives the real-name part as well.
                case "mobile_must&real_name":
                    // 必须绑定手机号码，和自由实名认证
                    showBindPhone(account, "mobile_must&real_name");
                    break;
                case "mobile_must&real_name_must":
                    // 必须绑定手机号码，必须实名认证
                    showBindPhone(account, "mobile_must&real_name_must");
                    break;
                default:
                    finishLogin(true, account, "");
                    break;
            }
        } else {
            finishLogin(true, account, "");
        }
    }

    /**
     * The action string goes along with the account, so the bind-phone screen receives the whole
     * action combination, including any real-name part.
     */
    public void showBindPhone(AccountInfo accountInfo, String actions) {
        Fragment bindPhoneFragment = new AskBindPhoneFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ResourceUtils.getString(ResourceUtils.getResId("wy_key_account_info", "string")), accountInfo);
        bundle.putString(ResourceUtils.getString(ResourceUtils.getResId("wy_real_name_action", "string")), actions);
        bindPhoneFragment.setArguments(bundle);
        FragmentNavigator.showFragment(getFragmentManager(), bindPhoneFragment
                , ResourceUtils.getResId("wy_content_fl", "id"));
    }

    public void showRealName(AccountInfo accountInfo, boolean isMust) {
        Fragment realNameFragment = new RealNameFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ResourceUtils.getString(ResourceUtils.getResId("wy_key_account_info", "string")), accountInfo);
        // isMust is passed under the key in the wy_is_coerce string; true marks verification as
        // mandatory.
        bundle.putBoolean(ResourceUtils.getString(ResourceUtils.getResId("wy_is_coerce", "string")), isMust);
        realNameFragment.setArguments(bundle);
        FragmentNavigator.showFragment(getFragmentManager(), realNameFragment
                , ResourceUtils.getResId("wy_content_fl", "id"));
    }

    @Override
    public void setPresenter(VisitorModel.VisitorPresenter presenter) {
        this.presenter = presenter;
    }



    @Override
    public void finishLogin(boolean isSuccess, AccountInfo account, String msg) {
        // After a successful login, until wy_user_privacy_is_show is set, the agreement screen is
        // shown and the result is not reported from here; a failure is reported at once.
        if (isSuccess && !ConfigManager.getInstance().getBoolean("wy_user_privacy_is_show", false)) {
            showUserAgreement(account);
        } else {
            WyGameHandler.handleLoginResult(isSuccess, account, msg);
        }
    }

    /**
     * The flag is checked again here, so a direct call after the agreement flag is set shows
     * nothing and reports nothing.
     */
    public void showUserAgreement(AccountInfo account) {
        if (!ConfigManager.getInstance().getBoolean("wy_user_privacy_is_show", false)) {
            Fragment userAgreement = UserAgreementFragment.newInstance();
            Bundle bundle = new Bundle();
            bundle.putParcelable(ResourceUtils.getString(ResourceUtils.getResId("wy_key_account_info", "string")), account);
            // The isUserPrivacy flag is passed as true on the agreement screen's arguments.
            bundle.putBoolean("isUserPrivacy",true);
            userAgreement.setArguments(bundle);
            FragmentNavigator.showFragment(getFragmentManager(), userAgreement, ResourceUtils.getResId("wy_content_fl", "id"));
        }
    }

    @Override
    public void prepareLogin(AccountInfo accountInfo, ResultLoginBody loginBody) {
        // The fields are stored first because, when a permission request goes out, this method
        // returns, and the work continues in onRequestPermissionsResult under request code 1.
        this.loginBody = loginBody;
        this.accountInfo = accountInfo;
        // 判断权限是否已经授予
        if (ContextCompat.checkSelfPermission(ResourceUtils.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // 若无权限，申请权限
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            // 有权限，保存图片
            saveScreenshot();
            // When permission is already granted, the countdown starts right after the screenshot
            // attempt, whether or not the save succeeded.
            startCountdown(this.accountInfo, this.loginBody);
        }
    }

    @Override
    public void showPassword(String password) {
        ViewUtils.applyViewStyle(passwordText);
        passwordText.setText(password);
    }

    /**
     * 倒计时结束后处理登录结果
     */
    public void startCountdown(final AccountInfo accountInfo, final ResultLoginBody loginBody) {

        countDownProgress.setVisibility(View.VISIBLE);
        // The resource gives the length in seconds, so a value of 5 makes a 5000 ms timer that
        // ticks each second. The tick text uses integer division, so with 4999 ms left it shows 4.
        new CountDownTimer(ResourceUtils.getInteger(ResourceUtils.getResId("wy_visitor_count_down", "integer")) * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                countDownText.setText(ResourceUtils.getContext().getString(ResourceUtils.getResId("wy_entering_game", "string"), millisUntilFinished / 1000 + ""));
            }

            @Override
            public void onFinish() {
                // Login routing happens only here, after the countdown; until then the visitor can
                // read or screenshot the credentials.
                handleLoginResult(accountInfo, loginBody);
            }
        }.start();
    }

    @Override
    public void showMsg(String msg) {
        ToastUtils.showToast(msg);
    }

    @Override
    public void showAccount(String account) {
        ViewUtils.applyViewStyle(accountText);
        accountText.setText(account);
    }

    @Override
    public void onBack() {
        goBack();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // headerImage is not assigned in this class; when present, it is hidden on this screen.
        if (headerImage != null) {
            headerImage.setVisibility(View.GONE);
        }
        // A non-empty WeChat code takes priority over a saved visitor account. Both paths hide the
        // layout and return early, and anything else, including no arguments, logs in a new
        // visitor.
        Bundle bundle = getArguments();
        if (null != bundle) {
            wxLoginCode = bundle.getString("wx_login_code");
            this.visitorAccountInfo = bundle.getParcelable(ResourceUtils.getString(ResourceUtils.getResId("wy_key_account_info", "string")));
            if (!TextUtils.isEmpty(wxLoginCode)) {
                // 微信登录
                rootLayout.setVisibility(View.GONE);
                presenter.loginWithWeixin(wxLoginCode);
                return;
            } else if(null != visitorAccountInfo && visitorAccountInfo.getLoginType().equals(ResourceUtils.getString(ResourceUtils.getResId("wy_login_type_visitor", "string")))) {
                // 游客登录
                rootLayout.setVisibility(View.GONE);
                presenter.loginWithSavedAccount(visitorAccountInfo);
                return;
            }
        }

        presenter.loginVisitor();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(
                ResourceUtils.getResId("wy_fragment_visitor_register", "layout"), container, false);
        // The fragment itself handles touches on the root view.
        root.setOnTouchListener(this);
        initViews(root);
        return root;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 matches the request in prepareLogin. The countdown starts either way, so a
        // refusal only skips the screenshot and shows a warning.
        if (requestCode == 1) {
            // 判断权限是否被开启
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveScreenshot();
            } else {
                // 权限不足提示
                tipsText.setText(ResourceUtils.getResId("wy_insufficient_permissions", "string"));
            }
            startCountdown(accountInfo, loginBody);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        //重写手机物理返回键不起作用
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the back key's ACTION_UP is consumed. Its ACTION_DOWN returns false, and
                // other keys pass through.
                if ((KeyEvent.ACTION_UP == event.getAction()) && (KeyEvent.KEYCODE_BACK == keyCode)) {
                    return true;
                }
                return false;
            }
        });
    }

}
