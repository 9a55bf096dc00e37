// Stand-in for the relocated RxJava Disposable (the real library is not served here): only the members this module calls.
package com.lorlenix.io.reactivex.disposables;

public interface Disposable {
    void dispose();

    boolean isDisposed();
}
