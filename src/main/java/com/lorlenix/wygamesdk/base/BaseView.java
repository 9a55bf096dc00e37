package com.lorlenix.wygamesdk.base;

/**
 * A screen driven by a presenter of type T, handed in by the presenter's constructor.
 */
public interface BaseView<T> {
    void setPresenter(T presenter);
}
