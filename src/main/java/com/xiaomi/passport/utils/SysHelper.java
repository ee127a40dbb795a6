/*
 * Static, stateless helpers for the passport screens. They cover fragment swaps into the
 * activity's content area, an OK/Cancel confirm dialog, intents kept inside this app's package,
 * and showing or hiding the soft keyboard. They also give password input types, a password rule
 * check, string masking, the name of the connection type, and window tweaks. Each method acts only
 * on the Activity, View or value passed in.
 */
package com.xiaomi.passport.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;

import com.xiaomi.accountsdk.utils.XMPassportUtil;

import java.util.Locale;

/** Window, fragment, keyboard and input helpers shared by the passport screens. */
public class SysHelper {

    public static void replaceFragment(Activity activity, Fragment fragment, boolean addToBackStack) {
        // Defaults the container to android.R.id.content, so the fragment replaces the activity's
        // whole content view.
        replaceFragment(activity, fragment, addToBackStack, android.R.id.content);
    }

    public static void replaceFragment(Activity activity, Fragment fragment, boolean addToBackStack, int containerId) {
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction().replace(containerId, fragment);
        if (addToBackStack) {
            // Added under a null name, so pressing Back pops this transaction and brings back the
            // previous fragment.
            ft.addToBackStack(null);
        }
        // commitAllowingStateLoss lets the swap run even after the activity saved its state, where
        // commit() would throw. The change may be lost if the activity is later restored.
        ft.commitAllowingStateLoss();
    }

    public static void showFragment(Activity activity, Fragment fragment, boolean addToBackStack) {
        replaceFragment(activity, fragment, addToBackStack);
    }

    public static void showConfirmDialog(Activity activity, String message, DialogInterface.OnClickListener okListener) {
        // Cancel has no listener and only dismisses the dialog; okListener runs only on OK.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** An Intent for the action in this app, carrying the extras of the given one. */
    public static Intent buildIntent(Activity activity, Intent from, String action) {
        // setPackage keeps this implicit intent inside this app, so only its own components can
        // resolve the action.
        Intent intent = new Intent(action).setPackage(activity.getPackageName());
        // A null source intent, or one without extras, gives a bare intent.
        if (from != null && from.getExtras() != null) {
            intent.putExtras(from.getExtras());
        }
        return intent;
    }

    public static void setSoftInputVisible(Activity activity, View view, boolean visible) {
        // A null activity or view makes this a no-op.
        if (activity == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (visible) {
            // Focus comes first because showSoftInput acts on the focused view.
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void displaySoftInputIfNeed(Activity activity, View view, boolean visible) {
        setSoftInputVisible(activity, view, visible);
    }

    public static int getPasswordInputType(boolean visible) {
        // TYPE_CLASS_TEXT needs a variation: visible shows plain characters, while hidden masks
        // them as dots.
        return InputType.TYPE_CLASS_TEXT
                | (visible ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    /** 8 to 16 printable ASCII characters with at least one letter and one digit. */
    public static boolean isLegalPassword(String password) {
        // The first regex bounds the length to 8..16 and allows only 0x21..0x7e, so no space or
        // non-ASCII. The other two each require a letter and a digit. For example, "abcd1234"
        // passes, "abcdefgh" fails for lack of a digit, and "abc 1234" fails on the space.
        return password != null && password.matches("[\\x21-\\x7e]{8,16}")
                && password.matches(".*[A-Za-z].*") && password.matches(".*[0-9].*");
    }

    /** Keeps the first characters and hides the rest, e.g. ("10002", 3, '*') gives "100**". */
    public static String maskString(String text, int keep, char mask) {
        // A keep at or beyond the length returns text unchanged; for example, ("12", 3, '*') gives
        // "12".
        StringBuilder sb = new StringBuilder(text);
        for (int i = keep; i < sb.length(); i++) {
            sb.setCharAt(i, mask);
        }
        return sb.toString();
    }

    /** The account's picture; the sign-in service offers none, so no picture is shown. */
    public static Bitmap getAvatarBitmap(Context context, String userId) {
        return null;
    }

    public static String getConnectionType(Activity activity) {
        ConnectivityManager cm = activity == null ? null
                : (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Gives "none" when there is no activity, service, active network or connection; otherwise
        // it gives the platform type name in lower case, e.g. "WIFI" becomes "wifi". Locale.US
        // keeps the lowering stable under locales such as Turkish.
        return info == null || !info.isConnected() ? "none" : info.getTypeName().toLowerCase(Locale.US);
    }

    public static String getLocaleString(Locale locale) {
        return XMPassportUtil.getLocaleString(locale);
    }

    /** The user-agreement box starts unchecked; the buttons it gates start disabled in the layouts. */
    public static void initLicenseCheckBox(Activity activity, CheckBox checkBox) {
        checkBox.setChecked(false);
    }

    public static void configureActivity(Activity activity) {
        // ADJUST_RESIZE shrinks the window when the keyboard opens, so the inputs stay in view.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public static void adjustActivityWindow(Activity activity) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The changed width only takes effect once the attributes are written back.
        activity.getWindow().setAttributes(params);
    }
}
