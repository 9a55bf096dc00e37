package com.lorlenix.wygamesdk.base;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.login.phone.bind.AskBindPhoneFragment;
import com.lorlenix.wygamesdk.login.realname.RealNameFragment;
import com.lorlenix.wygamesdk.utils.FragmentNavigator;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.view.LoggingInDialog;

/**
 * A screen of the login activity (in its container wy_content_fl). Touches stop at the screen, so
 * they don't reach the screen below it.
 */
public class BaseFragment extends Fragment implements View.OnTouchListener {
    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    /** The activity's header image (wy_header_iv), once the screen is shown. */
    protected ImageView headerImage;
    private LoggingInDialog loadingDialog;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        headerImage = getActivity().findViewById(ResourceUtils.getId("wy_header_iv", "id"));
    }

    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoggingInDialog(getActivity());
        }
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Back to the previous screen; on the first screen the login activity closes.
     */
    public void goBack() {
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            getActivity().finish();
        }
    }

    /**
     * The back key, passed on by the login activity.
     */
    public void onBackPressed() {
        goBack();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onHidden();
        }
    }

    /**
     * Called when another screen hides this one.
     */
    public void onHidden() {
        dismissLoadingDialog();
    }

    @Override
    public void onDestroyView() {
        dismissLoadingDialog();
        super.onDestroyView();
    }

    /**
     * Goes on after a login the server accepted, by the step WyGameHandler.nextStep gave: the bind
     * screen ("mobile..."), the real-name screen ("real_name..."), or the end ("").
     */
    public void continueLogin(AccountInfo account, String step) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(ResourceUtils.getString(ResourceUtils.getId("wy_key_account_info", "string")), account);
        Fragment next;
        if (step.startsWith("mobile")) {
            next = new AskBindPhoneFragment();
            bundle.putString(ResourceUtils.getString(ResourceUtils.getId("wy_real_name_action", "string")), step);
        } else if (!step.isEmpty()) {
            next = new RealNameFragment();
            bundle.putBoolean(ResourceUtils.getString(ResourceUtils.getId("wy_is_coerce", "string")), step.endsWith("_must"));
        } else {
            WyGameHandler.handleLoginResult(true, account, "");
            return;
        }
        next.setArguments(bundle);
        FragmentNavigator.replaceFragment(getFragmentManager(), next, ResourceUtils.getId("wy_content_fl", "id"));
    }
}
