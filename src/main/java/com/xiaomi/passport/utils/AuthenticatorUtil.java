/*
 * Delivers a screen's outcome to whichever response object started it,
 * AccountAuthenticatorResponse or LocalFeaturesManagerResponse; any other type, null included,
 * gets no answer.
 */
package com.xiaomi.passport.utils;

import android.accounts.AccountAuthenticatorResponse;
import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;

import com.xiaomi.passport.LocalFeatures.LocalFeaturesManagerResponse;

/**
 * Answers the account manager that opened a passport screen: the result on RESULT_OK, else a cancel.
 */
public class AuthenticatorUtil {
    public static void deliverResult(Parcelable response, int result, Bundle resultData) {
        // Success needs both RESULT_OK and a result Bundle; RESULT_OK with null data is reported
        // as a cancel with ERROR_CODE_CANCELED.
        boolean ok = result == Activity.RESULT_OK && resultData != null;
        if (response instanceof AccountAuthenticatorResponse) {
            if (ok) {
                ((AccountAuthenticatorResponse) response).onResult(resultData);
            } else {
                ((AccountAuthenticatorResponse) response).onError(android.accounts.AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
        } else if (response instanceof LocalFeaturesManagerResponse) {
            if (ok) {
                ((LocalFeaturesManagerResponse) response).sendResult(resultData);
            } else {
                ((LocalFeaturesManagerResponse) response).sendError(android.accounts.AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
        }
    }
}
