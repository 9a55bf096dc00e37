package com.lorlenix.wygamesdk.login.wyaccount;

import android.os.Message;

import com.lorlenix.wygamesdk.constant.AppConstants;
import com.lorlenix.wygamesdk.utils.MarqueTextView;

/**
 * Posts the text named by AppConstants.userAgreement to the fragment's handler as what=0. Empty
 * text falls back there to the bundled agreement.
 */
class  UserAgreementFragment$2  implements Runnable{
    final UserAgreementFragment fragment;
    UserAgreementFragment$2( UserAgreementFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public void run() {
        String userAgreementUrl = AppConstants.userAgreement;
        String content = MarqueTextView.getTextByName(userAgreementUrl);
        Message message = new Message();
        message.what = 0;
        message.obj = content;
        fragment.messageHandler.sendMessage(message);

    }
}
