/*
 * Reads the account and the action key from its arguments, then lets the user request an SMS code
 * and bind a phone. The get-code button sends a request with the "bind" purpose, and an "ok"
 * answer starts the button's countdown. The bind button sends the account's uid and token together
 * with the phone number and code; an "ok" answer stores the number on the account and calls goOn.
 * Skipping writes the flag and the time that WyGameHandler.nextStep checks. goOn removes the
 * mobile part of the key and passes the rest to BaseFragment.continueLogin.
 */
package com.lorlenix.wygamesdk.login.phone.bind;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.lorlenix.io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.ConfigManager;
import com.lorlenix.wygamesdk.utils.RequestBuilder;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;

import java.util.Map;

import okhttp3.ResponseBody;

/**
 * Asks to bind a phone to the account after a login, by the action key under wy_real_name_action
 * ("mobile", "mobile_must", "mobile&real_name", ...). An optional bind ("mobile") can be skipped,
 * which stops the question for a day. After the bind or the skip comes the real-name screen when
 * the key holds real_name, else the end of the login.
 */
public class AskBindPhoneFragment extends BaseFragment implements View.OnClickListener {
    private AccountInfo account;
    /**
     * Starts as "" so that contains and replaceAll still work when the screen has no arguments.
     */
    private String action = "";
    private EditText phoneEt;
    private EditText codeEt;
    private Button getCodeBtn;
    /**
     * Kept in a field so that onDestroyView can cancel a countdown that is still running.
     */
    private CountDownTimer countDownTimer;

    /**
     * Turns a string-resource name into its text. The bundle keys are string resources too, so
     * they are looked up the same way BaseFragment does.
     */
    private static String text(String name) {
        return ResourceUtils.getString(ResourceUtils.getId(name, "string"));
    }

    private View find(View root, String id) {
        return root.findViewById(ResourceUtils.getId(id, "id"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            account = args.getParcelable(text("wy_key_account_info"));
            // A missing key reads as "". The skip link is then visible, and goOn leads straight to
            // the end of the login.
            action = args.getString(text("wy_real_name_action"), "");
        }
        View root = inflater.inflate(ResourceUtils.getId("wy_fragment_bind_phone", "layout"), container, false);
        root.setOnTouchListener(this);
        phoneEt = (EditText) find(root, "wy_phone_num_et");
        codeEt = (EditText) find(root, "wy_verification_code_et");
        getCodeBtn = (Button) find(root, "wy_get_verification_code_btn");
        getCodeBtn.setOnClickListener(this);
        find(root, "wy_bind_btn").setOnClickListener(this);
        find(root, "wy_skip_tv").setOnClickListener(this);
        // The skip link is hidden whenever the key contains mobile_must. For example,
        // "mobile_must&real_name" hides it and "mobile&real_name" shows it.
        find(root, "wy_skip_tv").setVisibility(action.contains("mobile_must") ? View.GONE : View.VISIBLE);
        ViewUtils.applyAccentStyle(getCodeBtn);
        ViewUtils.applyAccentStyle(find(root, "wy_bind_btn"));
        return root;
    }

    @Override
    public void onClick(View v) {
        String phone = phoneEt.getText().toString().trim();
        // The skip is checked before the phone number is validated, so the user can skip with the
        // field empty.
        if (v.getId() == ResourceUtils.getId("wy_skip_tv", "id")) {
            // nextStep drops a plain "mobile" only while both values are set and less than
            // DateUtils.DAY_IN_MILLIS has passed. A skip 23 hours ago means no question; a skip 25
            // hours ago means the question comes again. "mobile_must" is never dropped.
            ConfigManager.getInstance().putBoolean(text("wy_key_no_remind_again"), true);
            ConfigManager.getInstance().putLong("key_no_remind_again_time", System.currentTimeMillis());
            goOn();
        } else if (!ResourceUtils.isPhoneNumber(phone)) {
            ToastUtils.showToast(text("wy_please_enter_the_correct_phone_number"));
        } else if (v.getId() == ResourceUtils.getId("wy_get_verification_code_btn", "id")) {
            send(RequestBuilder.getInstance().buildSmsCodeParams(phone, "bind"), false);
        } else if (v.getId() == ResourceUtils.getId("wy_bind_btn", "id")) {
            String code = codeEt.getText().toString().trim();
            // An empty code stops here without any network call.
            if (TextUtils.isEmpty(code)) {
                ToastUtils.showToast(text("wy_please_enter_verification_code"));
                return;
            }
            send(RequestBuilder.getInstance().buildBindParams(account.getUid(), account.getToken(), phone, code), true);
        }
    }

    /**
     * Sends the SMS-code request or the bind; each shows its outcome, the code starts the
     * button's countdown and the bind goes on to the next step.
     */
    private void send(Map<String, String> params, final boolean bind) {
        WyObserver<ResponseBody> observer = new WyObserver<ResponseBody>(bind ? "bind" : "bind sms") {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResponseBody value) {
                super.onNext(value);
                try {
                    // Both answers are parsed into the same shape, since ResultSmsCodeBody also
                    // extends ResultLoginBody.
                    ResultLoginBody result = getBody(ResultLoginBody.class);
                    // Any status other than "ok" shows the server's errmsg and leaves the screen
                    // as it is, so the user can try again.
                    if (!"ok".equals(result.getStatus())) {
                        ToastUtils.showToast(result.getErrmsg());
                    } else if (bind) {
                        ToastUtils.showToast(text("wy_bind_success"));
                        // Stores the field's current text on the account that goOn passes to the
                        // next screen.
                        account.setPhone(phoneEt.getText().toString().trim());
                        goOn();
                    } else {
                        ToastUtils.showToast(text("wy_verification_code_sent"));
                        startCountDown();
                    }
                } catch (Exception e) {
                    // A body that fails to parse is reported in the same way as a network failure.
                    ToastUtils.showToast(text("wy_net_work_error"));
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ToastUtils.showToast(text("wy_net_work_error"));
            }
        };
        if (bind) {
            RetrofitUtils.getInstance().bindPhone(params, observer);
        } else {
            RetrofitUtils.getInstance().sendSmsCode(params, observer);
        }
    }

    private void startCountDown() {
        getCodeBtn.setEnabled(false);
        // The resource gives seconds, and multiplying by 1000L keeps the result a long. For
        // example, 60 becomes 60000 ms, and the button shows the seconds left once a second.
        countDownTimer = new CountDownTimer(ResourceUtils.getInteger(ResourceUtils.getId("wy_sms_count_down", "integer")) * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeBtn.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the button works again with the re-get label.
                getCodeBtn.setEnabled(true);
                getCodeBtn.setText(text("wy_re_get_verification_code"));
            }
        }.start();
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops onTick and onFinish from touching the button after its view is gone.
        if (countDownTimer != null) countDownTimer.cancel();
        super.onDestroyView();
    }

    /**
     * The real-name part of the action key decides what follows.
     */
    private void goOn() {
        // Removes "mobile", an optional "_must" and one "&". For example, "mobile&real_name"
        // becomes "real_name", "mobile_must&real_name_must" becomes "real_name_must", and
        // "mobile_must" becomes "", which ends the login.
        continueLogin(account, action.replaceAll("mobile(_must)?&?", ""));
    }
}
