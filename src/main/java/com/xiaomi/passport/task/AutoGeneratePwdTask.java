/*
 * Generates a password on a background thread. A four-character random prefix drawn with
 * SecureRandom is joined to the string returned by XMPassport.a(), and the prefix is redrawn until
 * the whole is neither all digits nor all ASCII letters. A non-cancelable progress dialog is shown
 * in onPreExecute and dismissed in handleResult, which then reports the password, or null on
 * failure, to the GenerateSuccessRunnable. Instances come only from Builder, and the task needs a
 * live Activity for the dialog and the toast.
 */
package com.xiaomi.passport.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.passport.R;
import com.xiaomi.passport.ui.SimpleDialogFragment;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AutoGeneratePwdTask extends AsyncTask<Void, Void, String> {
    private static final String TAG = AutoGeneratePwdTask.class.getSimpleName();
    private final Activity activity;
    private final GenerateSuccessRunnable successRunnable;
    private SimpleDialogFragment progressDialog;

    private AutoGeneratePwdTask(Activity activity,
                                GenerateSuccessRunnable successRunnable) {
        this.activity = activity;
        this.successRunnable = successRunnable;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new SimpleDialogFragment.AlertDialogFragmentBuilder(2)
            .setMessage(activity.getString(R.string.passport_login_check_find_device)).create();
        progressDialog.setCancelable(false);
        progressDialog.show(activity.getFragmentManager(), "auto generating pwd");
    }

    /**
     * Returns null, after logging, when XMPassport.a() fails with one of the caught exceptions.
     * That value is obtained once and reused as the suffix on every retry of the prefix.
     */
    protected String generatePassword(Void... voids) {
        try {
            String componentStr = XMPassport.a();
            String preFix = randomString(4, PwdMode.ALPHANUMERIC.name());
            StringBuffer sb = new StringBuffer(preFix).append(componentStr);
            String pwd = sb.toString();
            // regenerate the prefix until the password mixes digits and letters
            while (TextUtils.isDigitsOnly(pwd) || isAlphaOnly(pwd)) {
                preFix = randomString(4, PwdMode.ALPHANUMERIC.name());
                sb = new StringBuffer(preFix).append(componentStr);
                pwd = sb.toString();
            }
            return pwd;
        } catch (AccessDeniedException e) {
            Log.e(TAG, "access denied", e);
        } catch (AuthenticationFailureException e) {
            Log.e(TAG, "auth error", e);
        } catch (IOException e) {
            Log.e(TAG, "network error", e);
        } catch (InvalidResponseException e) {
            Log.e(TAG, "invalid response", e);
        }
        return null;
    }

    @Override
    protected String doInBackground(Void... voids) {
        return generatePassword(voids);
    }

    @Override
    protected void onPostExecute(String s) {
        handleResult(s);
    }

    protected void handleResult(String s) {
        super.onPostExecute(s);
        // The host check skips dismissal once the dialog's activity is detached or finishing, and
        // dismissAllowingStateLoss permits dismissal after that activity has saved its state.
        if (progressDialog != null && progressDialog.getActivity() != null && !progressDialog.getActivity().isFinishing()) {
            progressDialog.dismissAllowingStateLoss();
        }
        if (activity != null && !activity.isFinishing()) {
            if (s == null) {
                Toast.makeText(activity, R.string.passport_pwd_generate_failure, Toast.LENGTH_LONG).show();
            }
            // The callback runs on failure too and then receives null, so implementations must
            // handle a null password; nothing runs if the activity is finishing.
            if (successRunnable != null) {
                successRunnable.onSuccess(s);
            }
        }
    }

    /**
     * Null or empty input counts as not alphabetic; otherwise only ASCII letters match, so "abC"
     * is true while "ab1" and "éa" are false.
     */
    public boolean isAlphaOnly(String pwd) {
        return TextUtils.isEmpty(pwd) ? false : pwd.matches("^[A-Za-z]+$");
    }

    /**
     * Builds len characters, each drawn with a SecureRandom index from the mode's pool. With
     * ALPHANUMERIC the pool has 62 characters, so each position has 62 equally likely values. A
     * len of zero or less throws IllegalArgumentException.
     */
    private String randomString(int len, String modeName) {
        if (len <= 0) {
            throw new IllegalArgumentException("input len error");
        }
        if (TextUtils.isEmpty(modeName)) {
            modeName = PwdMode.ALPHANUMERIC.name();
        }
        PwdMode mode = PwdMode.fromName(modeName);
        String sources;
        switch (mode) {
            case NUMERIC:
                sources = "0123456789";
                break;
            case ALPHA:
                sources = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
                break;
            case ALPHANUMERIC:
            default:
                sources = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        }
        List<Character> charList = new ArrayList<Character>();
        for (char c : sources.toCharArray()) {
            charList.add(c);
        }
        // Indexes are drawn over sources.length(), which equals charList's size, so every shuffled
        // position is reachable.
        Collections.shuffle(charList, new SecureRandom());
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            sb.append(charList.get(random.nextInt(sources.length())));
        }
        return sb.toString();
    }

    enum PwdMode {
        ALPHANUMERIC, NUMERIC, ALPHA;


        /**
         * Matching ignores case, so "numeric" gives NUMERIC. Any unknown name, or null, which
         * makes toUpperCase throw, falls back to ALPHANUMERIC because every Throwable is caught.
         */
        static PwdMode fromName(String name) {
            PwdMode mode;
            try {
                mode = PwdMode.valueOf(name.toUpperCase());
            } catch (Throwable throwable) {
                mode = ALPHANUMERIC;
            }
            return mode;
        }
    }

    public static class Builder {
        private Activity activity;
        private GenerateSuccessRunnable successRunnable;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setSuccessRunnable(GenerateSuccessRunnable successRunnable) {
            this.successRunnable = successRunnable;
            return this;
        }

        public AutoGeneratePwdTask build() {
            return new AutoGeneratePwdTask(activity, successRunnable);
        }
    }
    /**
     * Receives the generated password, or null when generation failed.
     */
    public interface GenerateSuccessRunnable {
        public void onSuccess(String autoGeneratedPwd);
    }

}
