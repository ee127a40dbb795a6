/*
 * Registers every screen in a static list on create and removes it on destroy, which lets
 * popAllActivity finish the others. The start checks run after super.onCreate and stop at the
 * first step that sends the user elsewhere: consent, then server choice, then cloud authorisation.
 * After creation the window gets a blur unless mNotHandleBG is set.
 */
package com.xiaomi.smarthome.tv.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.xiaomi.smarthome.library.common.util.SharePrefsManager;
import com.xiaomi.smarthome.tv.BuildConfig;
import com.xiaomi.smarthome.tv.R;
import com.xiaomi.smarthome.tv.core.login.AccountHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens. A screen that sets mCheckPrivacy before super.onCreate gets the
 * start checks: privacy consent (else PrivacyEnterActivity and finish), a first country choice
 * on builds outside the mainland (mSelectCountry), and the TV account's cloud authorisation for a
 * signed-in user (mIsAuthed; the dialog answers with request code 1).
 */
public class TVBaseActivity extends AppCompatActivity {
    private static final String TAG = "TVBaseActivity";
    /**
     * Holds strong references; a screen leaves the list only in onDestroy.
     */
    private static final List<Activity> sActivities = new ArrayList<>();
    protected boolean mCheckPrivacy;
    protected boolean mNotHandleBG;
    protected boolean mSelectCountry;
    /**
     * Both flags default to true, so screens without the checks count as consented and authorised.
     */
    protected boolean mHasAgreePrivacy = true;
    protected boolean mIsAuthed = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sActivities.add(this);
        if (mCheckPrivacy) {
            checkStart();
        }
    }

    private void checkStart() {
        // Consent counts only when the stored value is exactly 2. The default 0, or any other
        // value, opens the consent screen and finishes this one.
        mHasAgreePrivacy = SharePrefsManager.getSettingInt(this, "key_common_info", "privacy_login3", 0) == 2;
        if (!mHasAgreePrivacy) {
            startActivity(new Intent().setClassName(this, "com.xiaomi.smarthome.tv.ui.PrivacyEnterActivity"));
            finish();
            return;
        }
        if (!TextUtils.equals(BuildConfig.SERVER_TAG, "CN")
                && TextUtils.isEmpty(SharePrefsManager.getSettingString(this, "key_common_info", "server_code", ""))) {
            mSelectCountry = true;
            // This screen is not finished and stays beneath the country choice. The authorisation
            // check is skipped for this creation, and mIsAuthed stays true.
            startActivity(new Intent().setClassName(this, "com.xiaomi.smarthome.tv.ui.SelectServerActivity"));
            return;
        }
        // A signed-out user counts as authorised; for a signed-in user, the cloud status decides.
        mIsAuthed = !AccountHelper.isLogin() || AccountHelper.checkMiTVCloudStatus();
        if (!mIsAuthed) {
            Intent intent = new Intent(AccountHelper.CHECK_CLOUD_AUTH_ACTION);
            intent.putExtra("extra_account_login_desc", getString(R.string.cloud_auth_dlg_desc_txt));
            try {
                // The answer comes back through onActivityResult with CHECK_CLOUD_AUTH_CODE. If no
                // screen handles the action, the failure is only logged and mIsAuthed stays false.
                startActivityForResult(intent, AccountHelper.CHECK_CLOUD_AUTH_CODE);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "no cloud authorisation screen", e);
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (!mNotHandleBG) {
            setBlurBackground(getWindow().getDecorView().getBackground());
        }
    }

    @Override
    protected void onDestroy() {
        sActivities.remove(this);
        super.onDestroy();
    }

    /**
     * Finishes every open screen of the app except the given one.
     */
    public static void popAllActivity(Activity keep) {
        // Iterates over a copy, because finished screens remove themselves from the list in
        // onDestroy.
        for (Activity activity : new ArrayList<>(sActivities)) {
            if (activity != keep && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public void setBlurBackground(Drawable drawable) {
        if (Build.VERSION.SDK_INT >= 21) {
            // FLAG_BLUR_BEHIND
            getWindow().setFlags(4, 4);
        } else {
            getWindow().getDecorView().setBackground(drawable);
        }
    }
}
