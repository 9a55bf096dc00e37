package com.lorlenix.wygamesdk.login.wyaccount;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

/**
 * Forgotten password without a bound phone: the player is sent to customer service.
 */
public class WyForgetPwd {

    /**
     * Shows how to reach customer service. Its back button returns to the screen that opened it
     * (its target fragment) in login mode.
     */
    public static class ForgetPwdFragment extends BaseFragment implements View.OnClickListener {

        public static ForgetPwdFragment newInstance() {
            return new ForgetPwdFragment();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(ResourceUtils.getId("wy_fragment_forget_pwd", "layout"), container, false);
            view.setOnTouchListener(this);
            view.findViewById(ResourceUtils.getId("wy_back_login_btn", "id")).setOnClickListener(this);
            return view;
        }

        @Override
        public void onClick(View v) {
            if (getTargetFragment() != null) {
                Intent data = new Intent();
                data.putExtra(ResourceUtils.getString(ResourceUtils.getId("wy_key_is_login_view", "string")), true);
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
            }
            goBack();
        }
    }
}
