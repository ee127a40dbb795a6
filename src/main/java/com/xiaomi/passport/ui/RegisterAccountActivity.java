/*
 * Shows one account registration or password screen, picked from the launching intent, and hosts
 * it as the activity's only content fragment. onCreate and onResume both stop early when
 * finishIfLoggedIn returns true. The back key and the action bar's home button go through the same
 * check of the disable-back-key extra. An analytics tracker is set up last in onCreate and flushed
 * in onDestroy.
 */
package com.xiaomi.passport.ui;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.xiaomi.miui.analyticstracker.AnalyticsTracker;
import com.xiaomi.passport.R;
import com.xiaomi.passport.RegisterType;
import com.xiaomi.passport.utils.FriendlyFragmentUtils;
import com.xiaomi.passport.utils.SysHelper;

public class RegisterAccountActivity extends BaseActivity {
    private boolean disableBackKey;
    private AnalyticsTracker analyticsTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (finishIfLoggedIn()) {
            return;
        }
        SysHelper.configureActivity(this);

        Intent intent = getIntent();
        disableBackKey = intent.getBooleanExtra("extra_disable_back_key", false);

        int titleId = R.string.passport_title_reg;
        // The int extra is used as an ordinal into RegisterType, so it must be in range; when
        // absent, 0 selects the first constant.
        RegisterType registerType = RegisterType.values()[intent.getIntExtra("register_type_index", 0)];
        // Starts as the phone input screen, so any type not matched below keeps this fragment and
        // the default title.
        Fragment fragment = new InputRegisterPhoneFragment();
        if (registerType == RegisterType.DOWN_LINK_PHONE){
            fragment = new InputRegisterPhoneFragment();
        } else if (registerType == RegisterType.SET_PASSWORD) {
            fragment = new InputRegisterPasswordFragment();
        } else if (registerType == RegisterType.RESET_PASSWORD) {
            fragment = new InputRegisterPasswordFragment();
            // Only the reset type changes the title; set-password shows the same fragment under
            // the registration title.
            titleId = R.string.passport_reset_password_title;
        } else if (registerType == RegisterType.POSSIBLY_RECYCLED_PHONE) {
            fragment = new AccountRecycleFragment();
        } else if (registerType == RegisterType.EMAIL_REG) {
            fragment = new InputRegisterEmailFragment();
        }

        ActionBar ab = getActionBar();
        if (ab != null) {
            ab.setTitle(titleId);
        }

        // The fragment gets every intent extra, including the register type and the back-key flag.
        fragment.setArguments(getIntent().getExtras());
        FriendlyFragmentUtils.addFragment(getFragmentManager(),
                android.R.id.content, fragment);

        analyticsTracker = AnalyticsTracker.getInstance();
        analyticsTracker.initialize(this);
    }

    @Override
    public void onBackPressed() {
        // With the flag set, back presses are ignored, which also disables the home button below.
        if (!disableBackKey) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        // Runs on every pause, before the superclass call.
        GetBackPasswordExecutor.cancelGetBackPassword();
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

     @Override
     protected void onResume() {
         super.onResume();
         if (finishIfLoggedIn()) {
             return;
         }
     }

    @Override
    protected void onDestroy() {
        // the tracker is not created when onCreate returned early
        if (analyticsTracker != null) {
            analyticsTracker.flush();
        }
        super.onDestroy();
    }
}
