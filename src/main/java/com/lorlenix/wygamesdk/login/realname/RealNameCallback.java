/*
 * Observer that turns a real-name response body into user feedback on the given RealNameFragment.
 * onNext casts each item to a ResponseBody and hands it to handleResponse. handleResponse parses
 * the JSON and either completes the real-name step through the fragment or shows an error toast.
 * onError shows the network-error message.
 */
package com.lorlenix.wygamesdk.login.realname;

import android.util.Log;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.result.ResultRealName.ResultRealNameBody;
import com.lorlenix.wygamesdk.utils.ErrorNotifier;
import com.lorlenix.wygamesdk.utils.JsonParser;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.ResponseBodyParser;

import okhttp3.ResponseBody;

class RealNameCallback implements Observer{

    final RealNameFragment fragment;

    RealNameCallback(RealNameFragment fragment){
        this.fragment = fragment;
    }

    /**
     * A status of "ok" completes with result true and an empty message; any other status reports
     * and shows the server's errmsg; a null parse shows the network-error text.
     */
    public void handleResponse(ResponseBody responseBody){
        try {
            //首先从Json字符串里获取基础信息
            ResultRealNameBody result = JsonParser.fromJson(ResponseBodyParser.readString(responseBody), ResultRealNameBody.class);
            if (result != null) {
                if (result.getStatus().equals("ok")) {
                    fragment.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_real_name_success", "string")));
                    fragment.completeRealName(true, fragment.accountInfo, "");

                    // Passing 0 and 0 turns off the activity's enter and exit animations for the
                    // next transition.
                    fragment.getActivity().overridePendingTransition(0, 0);
                } else {
                    ErrorNotifier.notifyError(result.getErrmsg());
                    fragment.showMsg(result.getErrmsg());
                }
            } else {
                fragment.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_net_work_error", "string")));

            }


        } catch (Exception e) {
            // An unreadable body or a missing status shows the network-error message.
            e.printStackTrace();
            fragment.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_net_work_error", "string")));
        }
    }


    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(Object o) {
        handleResponse((ResponseBody)o);

    }

    @Override
    public void onError(Throwable e) {
        Log.e("DDDD", "实名认证错误，请检查");
        fragment.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_net_work_error", "string")));
    }

    @Override
    public void onComplete() {

    }
}
