package com.lorlenix.wygamesdk.result;

import android.util.Log;

import com.lorlenix.io.reactivex.Observer;
import com.lorlenix.wygamesdk.utils.ErrorNotifier;
import com.lorlenix.wygamesdk.utils.JsonParser;
import com.lorlenix.wygamesdk.utils.ResponseBodyParser;

import okhttp3.ResponseBody;

/**
 * Base observer of a server request: keeps the answer that onNext receives so getBody can read it
 * as a result bean, and logs failures under the request's tag.
 */
public abstract class WyObserver<T> implements Observer<T> {
    private final String tag;
    private T value;

    public WyObserver(String tag) {
        this.tag = tag;
    }

    @Override
    public void onNext(T value) {
        this.value = value;
    }

    /**
     * The answer as a bean of the given type; null when there was none.
     */
    protected <B> B getBody(Class<B> type) throws Exception {
        if (!(value instanceof ResponseBody)) {
            return null;
        }
        return JsonParser.fromJson(ResponseBodyParser.readString((ResponseBody) value), type);
    }

    @Override
    public void onError(Throwable e) {
        Log.e(ErrorNotifier.TAG, "request " + tag + " failed", e);
    }

    @Override
    public void onComplete() {
        value = null;
    }
}
