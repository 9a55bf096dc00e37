package com.lorlenix.wygamesdk.login.wyaccount;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;

import com.lorlenix.wygamesdk.utils.MarqueTextView;

/**
 * Writes into the fragment's agreementTv: what 0 is the user agreement and 1 the privacy policy;
 * other codes are ignored. Null or empty text falls back to MarqueTextView.loadText with the
 * resource name, and each branch enables scrolling first.
 */
class  UserAgreementFragment$3  extends Handler{
    final UserAgreementFragment fragment;
    UserAgreementFragment$3( UserAgreementFragment fragment){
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
