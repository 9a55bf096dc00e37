/*
 * Drives the password-recovery screen: the user enters a phone number, requests an SMS code, types
 * the code and a new password, and taps finish, and each tap is forwarded to the presenter set
 * through setPresenter. The presenter calls back into startCountDown, which disables the code
 * button and runs a timer until restoreGetCodeButton re-enables it. It also calls showResetResult,
 * which swaps the input rows for the account and password and remembers the account. The return
 * button then opens the login fragment with that account. Views are found by resource name at
 * runtime, and the back key is swallowed while the screen is resumed.
 */
package com.lorlenix.wygamesdk.login.phone.recover;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.login.wyaccount.WyAccountModelImpl;
import com.lorlenix.wygamesdk.login.wyaccount.WyAccountPresenter;
import com.lorlenix.wygamesdk.login.wyaccount.WyAccountRegisterOrLoginFragment;
import com.lorlenix.wygamesdk.utils.FragmentNavigator;
import com.lorlenix.wygamesdk.utils.MarqueTextView;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;

public class RecoverPwdFragment extends BaseFragment implements PwdRecoveryView, View.OnClickListener {
    private Button returnLoginButton;
    private Button finishButton;
    private EditText phoneInput;
    private EditText codeInput;
    private EditText pwdInput;
    Button getCodeButton;
    private View splitLine;
    private ImageView pwdToggleIcon;
    private LinearLayout recoverLayout;
    private LinearLayout enterPhoneLayout;
    private LinearLayout enterPwdLayout;
    private LinearLayout enterCodeLayout;
    private LinearLayout accountLayout;
    private LinearLayout passwordLayout;
    private TextView accountText;
    private TextView passwordText;
    /**
     * Set only through setPresenter, and onClick calls it without a null check, so it must be set
     * before any button is tapped.
     */
    private PwdRecoveryPresenter presenter;
    /**
     * Tracks whether the new password is shown in plain text; it is flipped after each tap on the
     * eye icon.
     */
    private boolean pwdVisible = false;

    /**
     * Undoes startCountDown when the timer finishes: it re-enables the button, puts back the width
     * saved before the countdown, restores the green background, accent style and white text, and
     * shows the re-request label. requestLayout is needed because the width is changed on the
     * existing LayoutParams object, which the view does not notice by itself.
     */
    private void restoreGetCodeButton(int buttonWidth) {
        getCodeButton.setEnabled(true);
        getCodeButton.getLayoutParams().width = buttonWidth;
        getCodeButton.setBackground(ResourceUtils.getContext().getResources().getDrawable(ResourceUtils.getId("wy_selector_btn_deep_green", "drawable")));
        ViewUtils.applyAccentStyle(getCodeButton);
        getCodeButton.setTextColor(Color.WHITE);
        getCodeButton.requestLayout();
        getCodeButton.setText(ResourceUtils.getString(ResourceUtils.getId("wy_re_get_verification_code", "string")));
        splitLine.setVisibility(View.GONE);
    }

    /**
     * Looks up every child by resource name through ResourceUtils.getId rather than by generated
     * constants, and routes four views' clicks to onClick, which compares against the same names.
     * It must run before any other method touches these fields; onCreateView calls it right after
     * inflating.
     */
    private void initViews(View view) {
        recoverLayout = view.findViewById(ResourceUtils.getId("wy_revocer_pwd_ll", "id"));
        enterPhoneLayout = view.findViewById(ResourceUtils.getId("wy_enter_phone_num_ll", "id"));
        enterPwdLayout = view.findViewById(ResourceUtils.getId("wy_enter_pwd_ll", "id"));
        enterCodeLayout = view.findViewById(ResourceUtils.getId("wy_enter_verification_code_ll", "id"));
        accountLayout = view.findViewById(ResourceUtils.getId("wy_account_ll", "id"));
        passwordLayout = view.findViewById(ResourceUtils.getId("wy_wy_password_ll", "id"));
        pwdToggleIcon = view.findViewById(ResourceUtils.getId("wy_iv_psd_un_look", "id"));
        pwdInput = view.findViewById(ResourceUtils.getId("wy_pwd_et", "id"));
        returnLoginButton = view.findViewById(ResourceUtils.getId("wy_return_login_btn", "id"));
        finishButton = view.findViewById(ResourceUtils.getId("wy_finish_btn", "id"));
        phoneInput = view.findViewById(ResourceUtils.getId("wy_phone_num_et", "id"));
        codeInput = view.findViewById(ResourceUtils.getId("wy_verification_code_et", "id"));
        getCodeButton = view.findViewById(ResourceUtils.getId("wy_get_verification_code_btn", "id"));
        splitLine = view.findViewById(ResourceUtils.getId("wy_split_line_view", "id"));
        accountText = view.findViewById(ResourceUtils.getId("wy_account_tv", "id"));
        passwordText = view.findViewById(ResourceUtils.getId("wy_password_tv", "id"));
        returnLoginButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        pwdToggleIcon.setOnClickListener(this);
        MarqueTextView.applyTo(pwdInput);
        MarqueTextView.applyTo(codeInput);
        ViewUtils.applyViewStyle(recoverLayout);
        ViewUtils.applyAccentStyle(getCodeButton);
        ViewUtils.applyAccentStyle(finishButton);
        ViewUtils.applyAccentStyle(returnLoginButton);
    }

    public static RecoverPwdFragment newInstance() {
        return new RecoverPwdFragment();
    }

    /**
     * Filled by showResetResult and passed on by navigateToLogin, so it is null until a reset has
     * succeeded.
     */
    private String account;

    /**
     * Opens the login screen with the login-view flag set to true and the recovered account,
     * replacing the content of the container named wy_content_fl. A WyAccountPresenter is built on
     * the new fragment with a fresh WyAccountModelImpl, and no reference to it is kept here.
     */
    private void navigateToLogin() {
        WyAccountRegisterOrLoginFragment fragment = WyAccountRegisterOrLoginFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ResourceUtils.getString(ResourceUtils.getId("wy_key_is_login_view","string")),true);
        bundle.putString(ResourceUtils.getString(ResourceUtils.getId("wy_key_wk_account","string")),account);
        fragment.setArguments(bundle);
        new WyAccountPresenter(fragment,new WyAccountModelImpl());
        FragmentNavigator.replaceFragment(getFragmentManager(), fragment, ResourceUtils.getId("wy_content_fl", "id"));
    }

    @Override
    public void startCountDown() {
        splitLine.setVisibility(View.VISIBLE);
        // Disabling the button stops further taps from requesting another code until the timer
        // ends.
        getCodeButton.setEnabled(false);
        getCodeButton.setTextColor(Color.BLACK);
        getCodeButton.setBackgroundColor(Color.WHITE);
        // The label starts at the full count of seconds taken from the wy_sms_count_down integer
        // resource.
        getCodeButton.setText("" + ResourceUtils.getInteger(ResourceUtils.getId("wy_sms_count_down","integer")));
        ViewGroup.LayoutParams params = getCodeButton.getLayoutParams();
        // The current width is captured before it is overridden so that onFinish can put it back;
        // it is final so the timer's inner class can read it.
        final int buttonWidth = params.width;
        params.width = (int) ResourceUtils.getDimension(ResourceUtils.getId("wy_btn_count_down_width","dimen"));
        getCodeButton.requestLayout();
        // Runs for that many seconds times 1000 ms and ticks once a second; with a value of 60 it
        // lasts 60 000 ms.
        countDownTimer = new CountDownTimer(ResourceUtils.getInteger(ResourceUtils.getId("wy_sms_count_down", "integer")) * 1000, 1000) {
            @Override
            public void onTick(long l) {
                // Shows whole seconds left, truncated by integer division: 59 980 ms remaining
                // shows 59.
                getCodeButton.setText((l / 1000) + "");
            }

            @Override
            public void onFinish() {
                restoreGetCodeButton(buttonWidth);
            }
        };
        countDownTimer.start();
    }

    /**
     * The running countdown, cancelled with the view so it no longer holds or updates it.
     */
    private CountDownTimer countDownTimer;

    @Override
    public void onDestroyView() {
        // The null check covers a view that is destroyed before any code was ever requested.
        if (countDownTimer != null) countDownTimer.cancel();
        super.onDestroyView();
    }

    @Override
    public void setPresenter(PwdRecoveryPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showResetResult(String account, String password) {
        // Kept so that the return button can go to login with this account.
        this.account = account;
        // Hides the inputs and the finish button and shows the account and password rows plus the
        // return button, turning the screen into a result page.
        finishButton.setVisibility(View.GONE);
        enterPhoneLayout.setVisibility(View.GONE);
        enterPwdLayout.setVisibility(View.GONE);
        enterCodeLayout.setVisibility(View.GONE);
        accountLayout.setVisibility(View.VISIBLE);
        passwordLayout.setVisibility(View.VISIBLE);
        returnLoginButton.setVisibility(View.VISIBLE);
        accountText.setText(account);
        passwordText.setText(password);
    }

    @Override
    public String getPhoneNum() {
        // Trimmed, so surrounding spaces never reach validation; getCode and getPassword trim the
        // same way.
        return phoneInput.getText().toString().trim();
    }

    @Override
    public String getCode() {
        return codeInput.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        return pwdInput.getText().toString().trim();
    }

    @Override
    public void showMsg(String msg) {
        ToastUtils.showToast(msg);
    }

    @Override
    public void closeFragment() {
        // Pops the back stack, which returns to the fragment shown before this one.
        getFragmentManager().popBackStack();
    }

    /**
     * Phone number passed in the arguments. It is read in onCreate and copied into the input once
     * the views exist.
     */
    private String phoneArg;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so phoneInput is already bound; an empty or missing argument
        // leaves the field untouched.
        if (!TextUtils.isEmpty(phoneArg)) {
            phoneInput.setText(phoneArg);
        }
    }

    @Override
    public void onClick(View view) {
        // Ids are resolved by name on every click and compared with the tapped view's id.
        if (view.getId() == ResourceUtils.getId("wy_finish_btn", "id")) {
            presenter.submit();
        } else if (view.getId() == ResourceUtils.getId("wy_return_login_btn", "id")) {
            navigateToLogin();
        } else if (view.getId() == ResourceUtils.getId("wy_get_verification_code_btn", "id")) {
            presenter.requestSmsCode();
        } else if (view.getId() == ResourceUtils.getId("wy_iv_psd_un_look", "id")) {
            // When the password is hidden, shows it in plain text with the open-eye icon;
            // otherwise masks it again with the closed-eye icon.
            if (!pwdVisible) {
                pwdToggleIcon.setImageResource(ResourceUtils.getId("wy_iv_psd_look", "drawable"));
                pwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                pwdToggleIcon.setImageResource(ResourceUtils.getId("wy_iv_psd_unlook", "drawable"));
                pwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            pwdVisible = !pwdVisible;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The argument key is itself a string resource, so it must match the key the caller
            // used.
            phoneArg = getArguments().getString(ResourceUtils.getString(ResourceUtils.getId("wy_key_phone_num", "string")));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getId("wy_fragment_recover_pwd", "layout"), container, false);
        // Passing this works because the touch listener comes from BaseFragment; this class itself
        // declares only the click listener.
        view.setOnTouchListener(this);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 添加监听屏蔽返回键
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only the key-up of back is consumed; its key-down and all other keys fall
                // through by returning false.
                if(KeyEvent.ACTION_UP == keyEvent.getAction() && KeyEvent.KEYCODE_BACK == keyCode){
                    return true;
                }
                return false;
            }
        });
    }
}
