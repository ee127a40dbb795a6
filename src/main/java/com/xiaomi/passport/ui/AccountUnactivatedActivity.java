/*
 * Hosts AccountUnactivatedFragment as the window's whole content. It reads a back-key switch, a
 * package name and a skip-login flag from the launching intent, and passes the last two to the
 * fragment as arguments. Both the home button and back finish with RESULT_CANCELED through
 * finishWithResult, but back does so only when it has not been disabled.
 */
package com.xiaomi.passport.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.xiaomi.passport.Build;
import com.xiaomi.passport.R;
import com.xiaomi.passport.utils.SysHelper;

public class AccountUnactivatedActivity extends BaseActivity {

    private boolean disableBackKey = false;

    private String androidPackageName;
    private boolean showSkipLogin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate for it to affect the window.
        if (Build.IS_TABLET) {
            setTheme(R.style.Passport_Theme_Light_Dialog_FixedSize);
        }
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        disableBackKey = intent.getBooleanExtra("extra_disable_back_key", false);
        androidPackageName = intent.getStringExtra("androidPackageName");
        showSkipLogin = intent.getBooleanExtra("extra_show_skip_login", false);

        // Runs on every onCreate, including re-creation from saved state, and replaces whatever is
        // in the content container with a new fragment.
        showUnactivatedFragment(getFragmentManager());
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!Build.IS_TABLET) {
            SysHelper.adjustActivityWindow(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Lets later getIntent calls, such as the authenticator response lookup in
        // finishWithAuthResult, see the new intent. The fields read in onCreate are not refreshed.
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finishWithResult(Activity.RESULT_CANCELED);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // When disabled, back does nothing at all: neither BaseActivity's back listener nor the
        // default behavior runs.
        if (!disableBackKey) {
            finishWithResult(Activity.RESULT_CANCELED);
        }
    }

    private void showUnactivatedFragment(FragmentManager fragmentManager) {
        Fragment unactivatedFragment = new AccountUnactivatedFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("extra_show_skip_login", showSkipLogin);
        bundle.putString("androidPackageName", androidPackageName);
        unactivatedFragment.setArguments(bundle);
        // The fragment is added under the tag "unactivated" with a fade transition.
        fragmentManager
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .replace(android.R.id.content, unactivatedFragment,
                        "unactivated").commit();
    }
}
