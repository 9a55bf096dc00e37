/*
 * Posts form fields to paths resolved against SdkConfig.serverUrl and hands each answer to an
 * Observer: onSubscribe on the caller's thread with a Disposable that cancels the call, then
 * onNext followed by onComplete, or onError, posted to the main looper. The public methods only
 * pick the path, and login also sets the type field.
 */
package com.lorlenix.wygamesdk.utils;

import android.os.Handler;
import android.os.Looper;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.config.SdkConfig;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The requests to the game's server at SdkConfig.serverUrl: form POSTs over okhttp. Answers and
 * failures reach the observer on the main thread.
 */
public class RetrofitUtils {
    private static final RetrofitUtils INSTANCE = new RetrofitUtils();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static RetrofitUtils getInstance() {
        return INSTANCE;
    }

    public void login(Map<String, String> params, String loginType, Observer<ResponseBody> observer) {
        // Overwrites any "type" already in the caller's map, such as the one buildLoginParams puts
        // there, and changes that map itself.
        params.put("type", loginType);
        post("login", params, observer);
    }

    public void register(Map<String, String> params, Observer<ResponseBody> observer) {
        post("register", params, observer);
    }

    public void realName(Map<String, String> params, Observer<ResponseBody> observer) {
        post("realname", params, observer);
    }

    public void sendSmsCode(Map<String, String> params, Observer<ResponseBody> observer) {
        post("sms", params, observer);
    }

    public void resetPwd(Map<String, String> params, Observer<ResponseBody> observer) {
        post("reset", params, observer);
    }

    public void bindPhone(Map<String, String> params, Observer<ResponseBody> observer) {
        post("bind", params, observer);
    }

    private void post(String path, Map<String, String> params, final Observer<ResponseBody> observer) {
        // An unset or unparseable address ends the request here, and the observer then gets
        // onError with no earlier onSubscribe.
        HttpUrl base = SdkConfig.serverUrl == null ? null : HttpUrl.parse(SdkConfig.serverUrl);
        if (base == null) {
            deliverError(observer, new IOException("no server address set: " + SdkConfig.serverUrl));
            return;
        }
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> field : params.entrySet()) {
            form.add(field.getKey(), field.getValue());
        }
        final Call call = client.newCall(new Request.Builder().url(base.resolve(path)).post(form.build()).build());
        observer.onSubscribe(new Disposable() {
            @Override
            public void dispose() {
                call.cancel();
            }

            @Override
            public boolean isDisposed() {
                return call.isCanceled();
            }
        });
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(observer, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The answer is read in full on okhttp's thread and copied into a new body, so the
                // response can be closed here while the observer reads the copy later on the main
                // thread.
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        // A non-2xx status, for example 500, goes the same way as a network
                        // failure, through the catch below to onError.
                        throw new IOException("HTTP " + r.code());
                    }
                    final ResponseBody body = ResponseBody.create(r.body().string(), JSON);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // onNext and onComplete run in one main-thread task, in that order.
                            observer.onNext(body);
                            observer.onComplete();
                        }
                    });
                } catch (IOException e) {
                    deliverError(observer, e);
                }
            }
        });
    }

    private void deliverError(final Observer<ResponseBody> observer, final Throwable e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                observer.onError(e);
            }
        });
    }
}
