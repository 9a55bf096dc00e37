/*
 * Collects a real name and ID-card number for an account, checks them locally, posts them through
 * RetrofitUtils and reports the outcome. On success the static WyGame.sIResultRealName listener,
 * when set, gets the name and number, and a toast is shown. completeRealName then either opens the
 * user agreement or hands the account to WyGameHandler.handleLoginResult, depending on a
 * ConfigManager flag. The account and a coerce flag arrive in the fragment arguments; when coerced
 * the close button is hidden, and the back-key release is swallowed while the page is resumed.
 * showMsg, completeRealName and accountInfo are package-visible so RealNameCallback can drive the
 * same flow.
 */
package com.lorlenix.wygamesdk.login.realname;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorlenix.io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.RealNameInfo;
import com.lorlenix.wygamesdk.bean.result.ResultRealName.ResultRealNameBody;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.login.wyaccount.UserAgreementFragment;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.FragmentNavigator;
import com.lorlenix.wygamesdk.utils.JsonParser;
import com.lorlenix.wygamesdk.utils.MarqueTextView;
import com.lorlenix.wygamesdk.utils.RequestBuilder;
import com.lorlenix.wygamesdk.utils.ConfigManager;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;

import okhttp3.ResponseBody;

public class RealNameFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout nameLayout;

    private EditText nameEditText;
    private EditText idCardEditText;
    private Button finishButton;
    private ImageView closeButton;

    /**
     * Set from the arguments; when true, initViews hides the close button.
     */
    private boolean isCoerce = false;

    /**
     * Package-private so RealNameCallback can read it; it stays null when the fragment has no
     * arguments.
     */
    AccountInfo accountInfo;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(ResourceUtils.getResId("wy_fragment_real_name", "layout"), container, false);
        view.setOnTouchListener(this);
        // The arguments are read before initViews because initViews checks isCoerce.
        Bundle bundle = getArguments();
        if (bundle != null) {
            accountInfo = bundle.getParcelable(ResourceUtils.getString(ResourceUtils.getResId("wy_key_account_info", "string")));
            isCoerce = bundle.getBoolean(ResourceUtils.getString(ResourceUtils.getResId("wy_is_coerce", "string")));
        }
        initViews(view);
        return view;
    }


    /**
     * 初始化Views
     */
    private void initViews(View view) {
        nameLayout = view.findViewById(ResourceUtils.getResId("wy_real_name_ll", "id"));
        nameEditText = view.findViewById(ResourceUtils.getResId("wy_real_name_et", "id"));
        idCardEditText = view.findViewById(ResourceUtils.getResId("wy_real_id_card_et", "id"));
        finishButton = view.findViewById(ResourceUtils.getResId("wy_finish_btn", "id"));
        closeButton = view.findViewById(ResourceUtils.getResId("wy_close_real_name_btn", "id"));
        if (isCoerce) {
            closeButton.setVisibility(View.GONE);
        }
        MarqueTextView.applyTo(idCardEditText);
        finishButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        ViewUtils.applyViewStyle(nameLayout);
        ViewUtils.applyAccentStyle(finishButton);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtils.getResId("wy_close_real_name_btn", "id")) {
            // Closing takes the same completion path as success, with result true and an empty
            // message.
            completeRealName(true, accountInfo, "");
        } else if (v.getId() == ResourceUtils.getResId("wy_finish_btn", "id")) {
            verifyAndSubmit(accountInfo);
        }
    }

    private void verifyAndSubmit(AccountInfo accountInfo) {
        String idCard = getIdCard();
        String realName = getRealName();
        // The input arrives trimmed, so a field holding only spaces counts as empty; every
        // failure, including an empty name, shows the ID-card message and sends nothing.
        if (TextUtils.isEmpty(idCard) || TextUtils.isEmpty(realName) || !ResourceUtils.isValidIdCard(idCard)) {
            showMsg(ResourceUtils.getString(ResourceUtils.getResId("wy_please_enter_the_correct_id_card_number", "string")));
            return;
        }
        submitRealName(idCard, realName, accountInfo);
    }


    /**
     * Final and package-private so RealNameCallback shows toasts the same way.
     */
    final void showMsg(String text) {
        ToastUtils.showToast(text);
    }


    /**
     * The request is built from the ID number, the name and the passed account. The result is
     * handled in the observer below, and completion there uses the accountInfo field rather than
     * this parameter.
     */
    public void submitRealName(final String idCard, final String realName, AccountInfo accountInfo) {

        RetrofitUtils.getInstance().realName(
                RequestBuilder.getInstance().buildRealNameRequest(idCard, realName, accountInfo), new WyObserver<ResponseBody>("") {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        super.onNext(responseBody);

                        try {
                            // getBody parses the response into ResultRealNameBody after
                            // super.onNext has received it; a null status makes equals throw,
                            // which lands in the catch below.
                            ResultRealNameBody result = getBody(ResultRealNameBody.class);
                            if (result != null) {
                                if (result.getStatus().equals("ok")) {
                                    // The listener is static and optional, so every branch checks
                                    // it for null before notifying it.
                                    if (WyGame.sIResultRealName != null) {
                                        WyGame.sIResultRealName.onSuccess(new RealNameInfo(realName, idCard));
                                    }
                                    showMsg(ResourceUtils.getString(ResourceUtils.getResId("wy_real_name_success", "string")));
                                    completeRealName(true, RealNameFragment.this.accountInfo, "");

                                    // Disables the activity's transition animations for the next
                                    // change of screen.
                                    getActivity().overridePendingTransition(0, 0);
                                } else {
                                    if (WyGame.sIResultRealName != null) {
                                        WyGame.sIResultRealName.onFail(result.getErrmsg());
                                    }
                                    // On a status other than ok, the server's errmsg is logged,
                                    // sent to the listener and shown as the toast.
                                    JsonParser.logError(result.getErrmsg());

                                    showMsg(result.getErrmsg());
                                }
                            } else {
                                if (WyGame.sIResultRealName != null) {
                                    WyGame.sIResultRealName.onFail(ResourceUtils.getString(ResourceUtils.getResId("wy_net_work_error", "string")));
                                }
                                showMsg(ResourceUtils.getString(ResourceUtils.getResId("wy_net_work_error", "string")));
                            }
                        } catch (Exception e) {
                            // The callback is notified and the network-error toast shown.
                            if (WyGame.sIResultRealName != null) {
                                WyGame.sIResultRealName.onFail(ResourceUtils.getString(ResourceUtils.getResId("wy_net_work_error", "string")));

                            }
                            showMsg(ResourceUtils.getString(ResourceUtils.getResId("wy_net_work_error", "string")));

                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The listener gets the network-error resource text, but the toast shows a
                        // fixed literal string instead.
                        super.onError(e);
                        if (WyGame.sIResultRealName != null) {
                            WyGame.sIResultRealName.onFail(ResourceUtils.getString(ResourceUtils.getResId("wy_net_work_error", "string")));
                        }
                        Log.e("DDDD", "实名认证错误，请检查");
                        ToastUtils.showToast("实名认证错误，请检查");

                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();

                    }
                }
        );
    }

    public void completeRealName(boolean result, AccountInfo accountInfo, String message) {
        // The flag defaults to false, so with a config that lacks it the agreement is shown and
        // result and message are not passed on from here. Only when the flag is true does the
        // login result go to WyGameHandler.
        if (!ConfigManager.getInstance().getBoolean("wy_user_privacy_is_show", false)) {
            showUserAgreement(accountInfo);

        } else {
            WyGameHandler.handleLoginResult(result, accountInfo, message);
        }
    }

    public void showUserAgreement(AccountInfo accountInfo) {
        // Checks the same flag again, so a direct call while the flag is true does nothing.
        if (!ConfigManager.getInstance().getBoolean("wy_user_privacy_is_show", false)) {
            Fragment userAgreeFragment = UserAgreementFragment.newInstance();
            Bundle bundle = new Bundle();
            // The account travels to the agreement screen under the same resource key this
            // fragment reads its own argument from, along with isUserPrivacy set to true.
            bundle.putParcelable(ResourceUtils.getString(ResourceUtils.getResId("wy_key_account_info", "string")), accountInfo);
            bundle.putBoolean("isUserPrivacy", true);
            userAgreeFragment.setArguments(bundle);
            FragmentNavigator.addFragment(getFragmentManager(), userAgreeFragment, ResourceUtils.getResId("wy_content_fl", "id"));
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused for its key listener to receive the back
        // key; the listener is set again on each resume.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consume the back key release so the page cannot be left this way
                if (KeyEvent.ACTION_UP == event.getAction() && KeyEvent.KEYCODE_BACK == keyCode) {

                    return true;
                }
                // Every other key, and the back-key press itself, is left to normal handling.
                return false;
            }
        });
    }


    public String getIdCard() {
        // Trimmed, so " 110101 " is validated and sent as "110101".
        return idCardEditText.getText().toString().trim();
    }

    public String getRealName() {
        // Trimmed like getIdCard, so surrounding spaces never reach the request.
        return nameEditText.getText().toString().trim();
    }


}
