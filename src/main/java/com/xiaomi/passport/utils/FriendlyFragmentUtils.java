package com.xiaomi.passport.utils;

import android.app.Fragment;
import android.app.FragmentManager;

/** Fragment changes that may run after the Activity saved its state. */
public class FriendlyFragmentUtils {
    public static void showFragment(FragmentManager fm, int containerId, Fragment fragment) {
        fm.beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }

    /** Adds only into an empty container, so a recreated Activity keeps the restored fragment. */
    public static void addFragment(FragmentManager fm, int containerId, Fragment fragment) {
        if (fm.findFragmentById(containerId) == null) {
            fm.beginTransaction().add(containerId, fragment).commitAllowingStateLoss();
        }
    }
}
