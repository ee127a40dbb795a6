/*
 * Hosts the login flow. onCreate checks finishIfLoggedIn first; otherwise it picks a login
 * fragment and registers itself as that fragment's callback. Fragments report success through
 * onLoginComplete or onLoginSuccess, which set loginSucceeded and finish with a token and a masked
 * phone. If instance state has already been saved, the result is parked in the pending fields and
 * delivered by the next onResume. Work that needs a device id runs through a
 * DeviceIdRunnableWrapper, which also receives the activity's permission results. On a finishing
 * destroy with no login, the account authenticator response from the intent is answered.
 */
package com.xiaomi.passport.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MenuItem;

import com.xiaomi.miui.analyticstracker.AnalyticsTracker;
import com.xiaomi.passport.Build;
import com.xiaomi.passport.R;
import com.xiaomi.passport.data.SetupData;
import com.xiaomi.passport.task.DownLoadAppConfigRunnable;
import com.xiaomi.passport.utils.AccountHelper;
import com.xiaomi.passport.utils.AuthenticatorUtil;
import com.xiaomi.passport.utils.DeviceIdRunnableWrapper;
import com.xiaomi.passport.utils.FriendlyFragmentUtils;
import com.xiaomi.passport.utils.PassportStatHelper;
import com.xiaomi.passport.utils.SysHelper;
import com.xiaomi.passport.utils.XiaomiPassportExecutor;

import java.util.Locale;

public class LoginActivity extends BaseActivity implements LoginBaseFragment.OnLoginInterface, LoginStep2InputFragment.OnLoginInterface {

    /**
     * Passed to the device id wrapper as its request code.
     */
    private final int loginMode = 1;
    private AnalyticsTracker analyticsTracker;
    private DeviceIdRunnableWrapper deviceIdWrapper;
    /**
     * stateSaved is set in onSaveInstanceState and cleared in onResume. While it is true,
     * finishWithResult stores the token and phone in the pending fields instead of finishing.
     */
    private boolean stateSaved;
    private boolean loginSucceeded;
    private boolean resultPending;
    private String pendingToken;
    private String pendingPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!finishIfLoggedIn()) {
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setTitle(R.string.passport_login_title);
            }

            Intent rawIntent = getIntent();
            // In this branch no app config download runs and no analytics tracker is set up, so
            // onDestroy has nothing to flush.
            if (isRegisteredNotRecycledPhone()) {
                RegisteredNotRecycledPhoneLoginFragment loginFragment = new RegisteredNotRecycledPhoneLoginFragment();
                loginFragment.setArguments(rawIntent.getExtras());
                loginFragment.setOnLoginInterface(this);
                FriendlyFragmentUtils.showFragment(getFragmentManager(), android.R.id.content, loginFragment);
            }else{
                showLoginFragment();
                SetupData.setData(null);
                analyticsTracker = AnalyticsTracker.getInstance();
                analyticsTracker.initialize(this);
            }
        }
    }

    private void showLoginFragment(){
        downloadAppConfig();

        LoginBaseFragment loginFragment = createLoginFragment();
        Bundle args = getIntent().getExtras();
        // Extras may be null. A fresh bundle still lets the region be added.
        if (args == null) {
            args = new Bundle();
        }
        // Holds the default locale's country code, for example "CN" for Locale.CHINA.
        args.putString("extra_build_region_info", Locale.getDefault().getCountry());
        loginFragment.setArguments(args);
        loginFragment.setOnLoginInterface(this);
        FriendlyFragmentUtils.showFragment(getFragmentManager(), android.R.id.content, loginFragment);
    }

    private LoginBaseFragment createLoginFragment() {
        LoginBaseFragment loginFragment;
        if (isRegisteredNotRecycledPhone()) {
            loginFragment = new RegisteredNotRecycledPhoneLoginFragment();

        } else if (!TextUtils.equals(Locale.getDefault().getCountry(), Locale.CHINA.getCountry())) {
            loginFragment = new PhoneAccountLoginFragment();
        } else {
            loginFragment = new AccountLoginFragment();
        }
        // Counted each time a login fragment is created.
        PassportStatHelper.statCountEvent("visit_login_page", false);
        return loginFragment;
    }

    private boolean isRegisteredNotRecycledPhone() {
        boolean isRegisteredNotRecycledPhone =
                getIntent().getBooleanExtra("registered_but_not_recycled_phone", false);
        // Reading the flag removes it from the intent. In the non-registered branch of onCreate,
        // createLoginFragment's check therefore reads the extra after it has already been removed
        // and returns false.
        getIntent().removeExtra("registered_but_not_recycled_phone");
        return isRegisteredNotRecycledPhone;
    }

    private void downloadAppConfig() {
        // The download is handed to the shared executor only when the device id wrapper runs this
        // runnable.
        runWithDeviceId(new Runnable() {
            @Override
            public void run() {
                XiaomiPassportExecutor.getSingleton().execute(
                        new DownLoadAppConfigRunnable(getApplication()));
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // After a successful login, the logged-in check is skipped. stateSaved is cleared once the
        // activity is resumed, and a result held back meanwhile is delivered.
        if (loginSucceeded || !finishIfLoggedIn()) {
            stateSaved = false;
            if (resultPending) {
                resultPending = false;
                finishWithResult(pendingToken, pendingPhone);
            }

            if (!Build.NO_ACTIVITY_CONFIG) {
                SysHelper.configureActivity(this);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isFinishing;
        switch (item.getItemId()) {
            // Home behaves like back and is reported as handled.
            case android.R.id.home:
                onBackPressed();
                isFinishing = true;
                break;
            default:
                isFinishing = super.onOptionsItemSelected(item);
        }
        return isFinishing;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // From here until the next onResume, finishWithResult holds its result back.
        stateSaved = true;
    }

    @Override
    protected void onDestroy() {
        if (analyticsTracker != null) {
            analyticsTracker.flush();
            analyticsTracker = null;
        }
        if (deviceIdWrapper != null) {
            deviceIdWrapper = null;
        }
        // Left without a login here: the account manager that opened this screen gets the account
        // saved meanwhile (a registration), else a cancel (back, skip).
        if (isFinishing() && !loginSucceeded) {
            Account account = AccountHelper.getXiaomiAccount(this);
            // An account found at this point gives RESULT_OK with its name. Otherwise
            // RESULT_CANCELED is sent with a null name.
            int result = account != null ? RESULT_OK : RESULT_CANCELED;
            AuthenticatorUtil.deliverResult(getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE),
                    result, AccountHelper.buildAuthResult(result, account != null ? account.name : null, null));
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Only a successful login sets RESULT_OK. Otherwise the result stays as it was already
        // set.
        if (loginSucceeded) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results reach only the most recent wrapper, because each runWithDeviceId call
        // replaces the field.
        if (deviceIdWrapper != null) {
            deviceIdWrapper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void finishWithResult(String token, String phone) {
        // After state is saved, the result is held until the next onResume. loginSucceeded still
        // makes finish() report RESULT_OK.
        if (!stateSaved) {
            finishWithAuthResult(RESULT_OK, token, phone);
        } else {
            // A second success before the next onResume overwrites the held token and phone, so
            // only the last result is delivered.
            resultPending = true;
            pendingToken = token;
            pendingPhone = phone;
        }
    }

    @Override
    public void onLoginComplete(String faToken, String maskedPhone) {
        loginSucceeded = true;
        finishWithResult(faToken, maskedPhone);
    }

    @Override
    public void onPhoneActivated(LoginBaseFragment.PhoneActivatedResultRunnable runnable) {
    }

    @Override
    public void onLoginSuccess(String faToken, String maskedPhone) {
        loginSucceeded = true;
        finishWithResult(faToken, maskedPhone);
    }

    public void runWithDeviceId(Runnable runnable) {
        DeviceIdRunnableWrapper wrapper = createDeviceIdWrapper(runnable);
        wrapper.run();
    }

    private DeviceIdRunnableWrapper createDeviceIdWrapper(Runnable runnable) {
        // Runs only on the main thread, because the single deviceIdWrapper field is replaced and
        // the activity is handed to the new wrapper.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException("newLoginRunnableWrapper should only be called from main thread.");
        }
        if (deviceIdWrapper != null) {
            deviceIdWrapper = null;
        }
        // Request code 1 (loginMode) is the code given to the wrapper for its permission request.
        deviceIdWrapper = new DeviceIdRunnableWrapper.Builder().setRequestCode(loginMode).setRunnable(runnable).setActivity(this).build();
        return deviceIdWrapper;
    }

}
