/*
 * Shows the phone number passed in the fragment arguments next to a code-entry field, and forwards
 * both buttons to the bound presenter. onCreateView reads the number and wires the views.
 * onActivityCreated runs after it and fills in the title and the number text. A code-button click
 * goes to onGetCodeClicked with the stored number, a login click goes to onLoginClicked, and the
 * presenter reads the typed code back through getCode.
 */
package com.lorlenix.wygamesdk.login.phone.register;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

public class PhoneRegisterFragment extends BaseFragment implements View.OnClickListener, PhoneRegisterContract.PhoneRegisterView {

    private String phoneNum;
    private TextView titleTv;
    private TextView phoneNumTv;
    private Button getCodeButton;
    private View splitLineView;
    private Button loginButton;
    private PhoneRegisterContract.PhoneRegisterPresenter mPresenter;
    private EditText codeEditText;

    /**
     * The presenter must be bound here or through setPresenter before any click arrives, because
     * onClick calls it without a null check.
     */
    public void bindPresenter(PhoneRegisterContract.PhoneRegisterPresenter presenter) {
        mPresenter = presenter;
    }


    @Override
    public void setPresenter(PhoneRegisterContract.PhoneRegisterPresenter presenter) {
        bindPresenter(presenter);
    }

    private void initViews(View view){
        titleTv = view.findViewById(ResourceUtils.getId("title_tv","id"));
        phoneNumTv = view.findViewById(ResourceUtils.getId("phone_num_tv","id"));
        getCodeButton = view.findViewById(ResourceUtils.getId("get_verification_code_btn","id"));
        splitLineView = view.findViewById(ResourceUtils.getId("split_line_view","id"));
        loginButton = view.findViewById(ResourceUtils.getId("login_btn","id"));
        codeEditText = view.findViewById(ResourceUtils.getId("verification_code_et","id"));


        getCodeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views already exist here because onCreateView ran first; setText receives a string
        // resource id looked up by name.
        titleTv.setText(ResourceUtils.getId("verification_login","string"));
        phoneNumTv.setText(ResourceUtils.getString(ResourceUtils.getId("the_account_number_to_be_logged_in","string"))+phoneNum);
    }


    @Override
    public String getCode() {
        // Trimmed, so a code typed as " 1234 " reaches the presenter as "1234".
        return codeEditText.getText().toString().trim();
    }

    Runnable requestCodeRunnable = new Runnable() {
        @Override
        public void run() {
            mPresenter.sendVerificationCode(phoneNum);
        }
    };


    @Override
    public void onClick(View v) {
        // Ids are looked up by name and compared with the clicked view's id; any other view is
        // ignored.
        if (v.getId() == ResourceUtils.getId("get_verification_code_btn","id")){
            mPresenter.onGetCodeClicked(phoneNum);
        }else if (v.getId() == ResourceUtils.getId("login_btn","id")){
            mPresenter.onLoginClicked();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            // The argument key is itself a string resource; without arguments phoneNum stays null.
            phoneNum = args.getString(ResourceUtils.getString(ResourceUtils.getId("key_phone_num","string")));
        }
        View rootView = inflater.inflate(ResourceUtils.getId("wy_fragment_phone_register","layout"), container, false);
        // The fragment itself handles touches on the root view, through a touch listener it
        // inherits from BaseFragment.
        rootView.setOnTouchListener(this);
        initViews(rootView);
        return rootView;
    }


}
