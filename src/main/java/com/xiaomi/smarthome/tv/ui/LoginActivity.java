/*
 * Login screen for the TV app. When an account is already logged in, onCreate finishes and
 * onResume opens MainActivity. Otherwise the stored account and data are wiped and the login
 * button waits for input. The button either starts system-account login through LoginApi, going to
 * MainActivity on success, or hands off to ThirdLoginActivity. A receiver registered in onCreate
 * and unregistered in onDestroy closes the screen when the STR boot-completed action is broadcast.
 */
package com.xiaomi.smarthome.tv.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.smarthome.core.login.callback.BaseLoginCallback;
import com.xiaomi.smarthome.stat.STAT;
import com.xiaomi.smarthome.tv.R;
import com.xiaomi.smarthome.tv.core.helper.IotHelper;
import com.xiaomi.smarthome.tv.core.login.AccountHelper;
import com.xiaomi.smarthome.tv.core.login.LoginApi;
import com.xiaomi.smarthome.tv.core.utils.CommonUtils;
import com.xiaomi.youpin.login.entity.account.LoginMiAccount;

/**
 * login
 */
public class LoginActivity extends TVBaseActivity {

    private static final String TAG = "LoginActivity";
    TextView login;
    private static final String ACTION_STR_BOOT_COMPLETED = "mitv.action.STR_BOOT_COMPLETED";
    /**
     * Finishes this screen when the TV broadcasts the STR boot-completed action.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "======> onReceive, intent = " + intent);
            String action = intent.getAction();
            if(action.equals(ACTION_STR_BOOT_COMPLETED)) {
                finish();
            }
        }
    };

    private void goToMainPage() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("from", "app_login");
        startActivity(intent);
    }

    /**
     * Backing out of login logs out, clears all data and pops every activity on the base class's
     * stack before the default back handling.
     */
    @Override
    public void onBackPressed() {
        IotHelper.delAccount();
        IotHelper.clearAllData();
        popAllActivity(this);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AccountHelper.isLogin()) {
            finish();
        } else {
            // Clears any leftover account state, so a new login starts without data from an
            // earlier account.
            IotHelper.delAccount();
            IotHelper.clearAllData();
        }
        setContentView(R.layout.activity_login);
        STAT.mjtv.enter_app("app_login");
        login = (TextView) findViewById(R.id.login);
        login.requestFocus();
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch is chosen by whether login goes through the system account.
                if (CommonUtils.isLoginBySystemAccount()) {
                    LoginApi.getInstance().startLogin(LoginActivity.this, new BaseLoginCallback() {
                        @Override
                        public void onLoginSuccess(LoginMiAccount loginMiAccount) {
                            goToMainPage();
                            finish();
                        }

                        @Override
                        public void onLoginFail(int i, String s) {

                        }
                    });
                } else {
                    startActivity(new Intent(LoginActivity.this, ThirdLoginActivity.class));
                    // Finishing removes this screen from the back stack once ThirdLoginActivity
                    // takes over.
                    finish();
                }
            }
        });
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(ACTION_STR_BOOT_COMPLETED);
        registerReceiver(receiver, mIntentFilter);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "======> onDestroy");
        // unregisterReceiver throws when the receiver is not registered. The catch lets onDestroy
        // finish in that case.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
        // Detects a login that completed while this screen was in the background and moves on to
        // the main page.
        if (AccountHelper.isLogin()) {
            goToMainPage();
            finish();
        }
    }
}
