package com.lorlenix.wygamesdk.base;

/**
 * A presenter of one screen. start is called when the screen is ready for it.
 */
public interface BasePresenter {
    void start();
}
