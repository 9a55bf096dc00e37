// Stand-in for the relocated RxJava Observer (the real library is not served here): only the members this module calls.
package com.lorlenix.io.reactivex;

import com.lorlenix.io.reactivex.disposables.Disposable;

public interface Observer<T> {
    void onSubscribe(Disposable d);

    void onNext(T t);

    void onError(Throwable e);

    void onComplete();
}
