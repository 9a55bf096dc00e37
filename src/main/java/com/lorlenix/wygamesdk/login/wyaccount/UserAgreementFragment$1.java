package com.lorlenix.wygamesdk.login.wyaccount;

import android.os.Message;

import com.lorlenix.wygamesdk.constant.AppConstants;
import com.lorlenix.wygamesdk.utils.MarqueTextView;

/**
 * Posts the text named by AppConstants.userPrivacy to the fragment's handler as what=1. Empty text
 * falls back there to the bundled privacy text.
 */
class  UserAgreementFragment$1  implements Runnable{
    final UserAgreementFragment fragment;
    UserAgreementFragment$1( UserAgreementFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public void run() {
        String userAgreementUrl = AppConstants.userPrivacy;
        String content = MarqueTextView.getTextByName(userAgreementUrl);
        Message message = new Message();
        message.what = 1;
        message.obj = content;
        fragment.messageHandler.sendMessage(message);

    }
}
