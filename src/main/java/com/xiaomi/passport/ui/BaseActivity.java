/*
 * Base activity for the passport screens. Back presses go first to an optional OnBackListener, and
 * the home button finishes the activity. An external activity interface, when one is registered,
 * gets hooks before and after creation and can turn off fitsSystemWindows. Page start and end are
 * reported to the stat interface on resume and pause. finishWithAuthResult hands a result to any
 * account-authenticator response in the intent before finishing.
 */
package com.xiaomi.passport.ui;

import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.xiaomi.accountsdk.account.XMPassportSettings;
import com.xiaomi.accountsdk.account.stat.AccountStatInterface;
import com.xiaomi.passport.PassportExternal;
import com.xiaomi.passport.R;
import com.xiaomi.passport.utils.AccountHelper;
import com.xiaomi.passport.utils.AuthenticatorUtil;
import com.xiaomi.passport.utils.SystemBarTintManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BaseActivity extends Activity implements OnBackNotifier {
    /**
     * Holds at most one listener; setBackListener replaces any earlier one.
     */
    OnBackListener backListener;

    @Override
    public void onBackPressed() {
        // A listener that returns true consumes the press. With no listener, or when it returns
        // false, the default back behavior runs.
        if (backListener == null || !backListener.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The external interface is looked up and null-checked separately before and after
        // super.onCreate.
        if (PassportExternal.getActivityInterface() != null) {
            PassportExternal.getActivityInterface().beforeActivityCreate(this);
        }
        super.onCreate(savedInstanceState);
        XMPassportSettings.ensureApplicationContext(getApplication());
        // Status bar styling is applied only when fitsSystemWindows is enabled, the same condition
        // the setContentView overloads check.
        if (isFitsSystemWindowsEnabled()) {
            applyStatusBarStyle();
        }
        if (PassportExternal.getActivityInterface() != null) {
            PassportExternal.getActivityInterface().afterActivityCreate(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, which runs before super.onPause.
        AccountStatInterface.getInstance().onPageStart(this, this.getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        AccountStatInterface.getInstance().onPageEnd();
        super.onPause();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with a null parent routes the layout through setContentView(View) so the fits
        // flag is applied. Without a parent, the root's XML layout parameters are not applied.
        setContentView(LayoutInflater.from(this).inflate(layoutResID, null));
    }


    @Override
    public void setContentView(View view) {
       if(isFitsSystemWindowsEnabled()) {
           view.setFitsSystemWindows(true);
       }
       super.setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if(isFitsSystemWindowsEnabled()) {
            view.setFitsSystemWindows(true);
        }
        super.setContentView(view, params);
    }

    /**
     * Makes the status bar translucent with MIUI's dark status bar mode, set through reflection,
     * and tints it with the title bar color.
     */
    protected void applyStatusBarStyle() {
        // The class lookup runs before the translucent flag is added, so a missing class changes
        // nothing. If a later step fails, the translucent flag stays set but the dark-mode flag
        // and the tint are skipped. Every failure is only printed.
        try {
            Class miuiClazz = Class.forName( "android.view.MiuiWindowManager$LayoutParams");
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Reads a static field, so the object passed to getInt is ignored.
            int darkModeFlag = miuiClazz.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(miuiClazz);
            Method method = window.getClass().getMethod( "setExtraFlags", int.class, int.class);
            // The same value is passed as both the flags and the mask.
            method.invoke(window, darkModeFlag, darkModeFlag);

            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            tintManager.setStatusBarTintColor(getResources().getColor(R.color.passport_title_bar_color_white));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true only if the external interface, when present, agrees and isTintEnabled also
     * returns true. With no interface and no subclass override, the result is true.
     */
    public boolean isFitsSystemWindowsEnabled() {
        boolean ret = true;
        if (PassportExternal.getActivityInterface() != null) {
            ret = PassportExternal.getActivityInterface().shouldFitSystemWindows(this);
        }
        return ret && isTintEnabled();
    }

    /**
     * Returns true when an account exists and the activity has been finished, so callers can stop
     * their own setup.
     */
    protected boolean finishIfLoggedIn() {
        if (AccountHelper.getXiaomiAccount(this) != null) {
            finish();
            return true;
        }
        return false;
    }

    protected boolean isTintEnabled() {
        return true;
    }

    @Override
    public void setBackListener(OnBackListener listener) {
        backListener = listener;
    }

    @Override
    public OnBackListener getBackListener() {
        return backListener;
    }

    protected void finishWithResult(int result) {
        finishWithAuthResult(result, null, null);
    }

    /**
     * Reads the authenticator response from the current intent and delivers the result together
     * with the built auth result, then sets the activity result and finishes. finishWithResult
     * passes null for both the user id and the pass token.
     */
    protected void finishWithAuthResult(int result, String userId, String passToken) {
        AuthenticatorUtil.deliverResult(getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE),
                result, AccountHelper.buildAuthResult(result, userId, passToken));
        setResult(result);
        finish();
    }

}
