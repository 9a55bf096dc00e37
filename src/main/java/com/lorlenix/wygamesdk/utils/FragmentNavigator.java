package com.lorlenix.wygamesdk.utils;

import android.app.Fragment;
import android.app.FragmentManager;

/**
 * Moves between the login screens in the activity's container.
 */
public class FragmentNavigator {

    /**
     * Replaces the current screen; back returns to it.
     */
    public static void showFragment(FragmentManager fm, Fragment fragment, int containerId) {
        fm.beginTransaction().replace(containerId, fragment).addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * Replaces the current screen for good.
     */
    public static void replaceFragment(FragmentManager fm, Fragment fragment, int containerId) {
        fm.beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }

    /**
     * Puts the screen on top of the current one, which stays; back removes it.
     */
    public static void addFragment(FragmentManager fm, Fragment fragment, int containerId) {
        fm.beginTransaction().add(containerId, fragment).addToBackStack(null).commitAllowingStateLoss();
    }
}
