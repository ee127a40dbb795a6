/*
 * Hosts QuickLoginFragment in the content area and, as its OnQuickLoginInterface, lets it pin the
 * window to the bottom at full width, with tint and swipe turned off.
 */
package com.xiaomi.passport.ui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * Hosts the quick login fragment.
 */
public class QuickLoginActivity extends BaseActivity implements QuickLoginFragment.OnQuickLoginInterface {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fm = getFragmentManager();
        // A fragment already tagged "quick_login" is reused, so a new one is added only on first
        // creation.
        QuickLoginFragment quickLoginFragment = (QuickLoginFragment) fm.findFragmentByTag("quick_login");
        if (null == quickLoginFragment) {
            quickLoginFragment = new QuickLoginFragment();
            // The fragment's arguments are the intent extras.
            quickLoginFragment.setArguments(getIntent().getExtras());
            quickLoginFragment.setOnQuickLoginInterface(this);
            fm.beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .replace(android.R.id.content, quickLoginFragment, "quick_login")
                    .commit();
        }
    }

    @Override
    protected boolean isTintEnabled() {
        return false;
    }

    @Override
    public void adjustBottomFullWidthWindow() {
        WindowManager.LayoutParams winLayoutParams = getWindow().getAttributes();
        winLayoutParams.gravity = Gravity.BOTTOM;
        winLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(winLayoutParams);
    }

    @Override
    public boolean isWindowSwipeable() {
        return false;
    }
}
