/*
 * Shows either the user agreement or the privacy policy, chosen by the isUserPrivacy argument.
 * When no URL is set in SdkConfig, the bundled text is set at once. Otherwise a background thread
 * loads the text from the URL and posts it to messageHandler, which sets it and falls back to the
 * bundled text if the result is empty. Message code 0 carries agreement text and code 1 carries
 * privacy text. In agreement mode the back button returns to the previous screen. In privacy mode
 * it records that the policy was shown and finishes the login with the AccountInfo from the
 * arguments.
 */
package com.lorlenix.wygamesdk.login.wyaccount;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.constant.AppConstants;
import com.lorlenix.wygamesdk.utils.AppInfoUtils;
import com.lorlenix.wygamesdk.utils.ConfigManager;
import com.lorlenix.wygamesdk.utils.MarqueTextView;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;

public class UserAgreementFragment extends BaseFragment implements View.OnClickListener{
    private LinearLayout rootLayout;
    private TextView agreementTitleTv;
    private TextView titleTv;
    TextView agreementTv;
    private Button backButton;
    // 是否是隐私政策
    private boolean isUserPrivacy = false;
    /**
     * Read from the arguments under the key named by the wy_key_account_info string resource. It
     * is used only when closing in privacy mode, and it stays null when no arguments are given.
     */
    private AccountInfo accountInfo;


    public static UserAgreementFragment newInstance() {
        return new UserAgreementFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceUtils.getId("wy_fragment_user_agreement", "layout"), container, false);
        // 阻止View的事件穿透
        root.setOnTouchListener(this);
        // Arguments are read before initViews because that method branches on isUserPrivacy.
        // Without arguments the fragment shows the user agreement.
        if(getArguments() != null){
            isUserPrivacy = getArguments().getBoolean("isUserPrivacy",false);
            accountInfo = getArguments().getParcelable(ResourceUtils.getString(ResourceUtils.getId("wy_key_account_info", "string")));
        }
        initViews(root);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初始化视图
     */
    private void initViews(View view) {
        rootLayout = view.findViewById(ResourceUtils.getId("wy_root_ll", "id"));
        agreementTitleTv = view.findViewById(ResourceUtils.getId("wy_user_agreement_title_tv","id"));
        titleTv = view.findViewById(ResourceUtils.getId("wy_title_tv","id"));
        agreementTv = view.findViewById(ResourceUtils.getId("wy_user_agreement_tv","id"));
        backButton = view.findViewById(ResourceUtils.getId("wy_back_login_btn","id"));
        backButton.setOnClickListener(this);

        if (isUserPrivacy){
            // 隐私协议
            agreementTitleTv.setText(ResourceUtils.getString(ResourceUtils.getId("wk_user_privacy","string")));
            // With no privacy URL, the bundled text is loaded on this thread and made scrollable.
            // With a URL, the load runs on a new thread and the text view is set only when the
            // code 1 message arrives.
            if(TextUtils.isEmpty(SdkConfig.userPrivacyUrl)){
                agreementTv.setMovementMethod(ScrollingMovementMethod.getInstance());
                agreementTv.setText(MarqueTextView.loadText("wy_user_privacy"));
            }else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String content = MarqueTextView.loadText(SdkConfig.userPrivacyUrl);
                        // The result, possibly empty, is posted rather than set directly, because
                        // Android views must be updated from the thread that owns them, here the
                        // handler's looper thread.
                        Message message = new Message();
                        message.what = 1;
                        message.obj = content;
                        messageHandler.sendMessage(message);
                    }
                }).start();
            }

        }else{
            // 用户协议
            agreementTitleTv.setText(ResourceUtils.getString(ResourceUtils.getId("wy_user_agreement","string")));
            // Makes the same choice as the privacy branch, using userAgreementUrl and message code
            // 0.
            if(TextUtils.isEmpty(SdkConfig.userAgreementUrl)){
                agreementTv.setMovementMethod(ScrollingMovementMethod.getInstance());
                agreementTv.setText(MarqueTextView.loadText("wy_user_agreement"));
            }else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String content = MarqueTextView.loadText(SdkConfig.userAgreementUrl);
                        Message message = new Message();
                        message.what = 0;
                        message.obj = content;
                        messageHandler.sendMessage(message);
                    }
                }).start();
            }

        }
        titleTv.setText(AppInfoUtils.getAppName());

        ViewUtils.applyViewStyle(rootLayout);
        ViewUtils.applyAccentStyle(backButton);
    }

    /**
     * In privacy mode the button does not navigate back. Instead it stores true under
     * wy_user_privacy_is_show in ConfigManager and reports a successful login with the argument
     * AccountInfo and an empty message. In agreement mode it calls goBack.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == ResourceUtils.getId("wy_back_login_btn","id")){
            if (isUserPrivacy){
                ConfigManager.getInstance().putBoolean("wy_user_privacy_is_show",true);
                WyGameHandler.handleLoginResult(true,accountInfo,"");
            }else{
                goBack();
            }
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the fragment. Null or empty text falls back to the bundled text for that
     * document, and in both cases the view is made scrollable.
     */
    Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    // 用户协议
                    String content = (String) msg.obj;
                    if(!TextUtils.isEmpty(content)){
                        agreementTv.setMovementMethod(ScrollingMovementMethod.getInstance());
                        agreementTv.setText(content);
                    }else{
                        agreementTv.setMovementMethod(ScrollingMovementMethod.getInstance());
                        agreementTv.setText(MarqueTextView.loadText("wy_user_agreement"));
                    }
                    break;
                case 1:
                    // 隐私协议
                    String content1 = (String) msg.obj;
                    if(!TextUtils.isEmpty(content1)){
                        agreementTv.setMovementMethod(ScrollingMovementMethod.getInstance());
                        agreementTv.setText(content1);
                    }else{
                        agreementTv.setMovementMethod(ScrollingMovementMethod.getInstance());
                        agreementTv.setText(MarqueTextView.loadText("wy_user_privacy"));
                    }
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Loads the privacy text from AppConstants.userPrivacy rather than from SdkConfig, and posts
     * it with code 1 to the messageHandler of the fragment it was given.
     */
    static class PrivacyTextLoader implements Runnable{
        final UserAgreementFragment fragment;
        PrivacyTextLoader( UserAgreementFragment fragment){
            this.fragment = fragment;
        }
        @Override
        public void run() {
            String content = MarqueTextView.loadText(AppConstants.userPrivacy);
            Message message = new Message();
            message.what = 1;
            message.obj = content;
            fragment.messageHandler.sendMessage(message);

        }
    }

    /**
     * Works like PrivacyTextLoader but for AppConstants.userAgreement, posted with code 0.
     */
    static class AgreementTextLoader implements Runnable{
        final UserAgreementFragment fragment;
        AgreementTextLoader( UserAgreementFragment fragment){
            this.fragment = fragment;
        }
        @Override
        public void run() {
            String content = MarqueTextView.loadText(AppConstants.userAgreement);
            Message message = new Message();
            message.what = 0;
            message.obj = content;
            fragment.messageHandler.sendMessage(message);

        }
    }

    /**
     * Handles codes 0 and 1 the same way as messageHandler, but writes to the agreementTv of the
     * fragment passed in instead of an enclosing instance. Its implicit no-argument super
     * constructor binds it to the looper of the constructing thread.
     */
    static class AgreementTextHandler extends Handler{
        final UserAgreementFragment fragment;
        AgreementTextHandler( UserAgreementFragment fragment){
            this.fragment = fragment;
        }
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    // 用户协议
                    String content = (String) msg.obj;
                    if(!TextUtils.isEmpty(content)){
                        fragment.agreementTv.setMovementMethod(ScrollingMovementMethod.getInstance());
                        fragment.agreementTv.setText(content);
                    }else{
                        fragment.agreementTv.setMovementMethod(ScrollingMovementMethod.getInstance());
                        fragment.agreementTv.setText(MarqueTextView.loadText("wy_user_agreement"));
                    }
                    break;
                case 1:
                    // 隐私协议
                    String content1 = (String) msg.obj;
                    if(!TextUtils.isEmpty(content1)){
                        fragment.agreementTv.setMovementMethod(ScrollingMovementMethod.getInstance());
                        fragment.agreementTv.setText(content1);
                    }else{
                        fragment.agreementTv.setMovementMethod(ScrollingMovementMethod.getInstance());
                        fragment.agreementTv.setText(MarqueTextView.loadText("wy_user_privacy"));
                    }
                    break;
                default:
                    break;
            }

        }
    }
}
