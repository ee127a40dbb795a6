/*
 * Checks the find-device status on a background thread through PassportExternal's find-device
 * interface while a non-cancelable progress dialog is shown. handleResult dismisses the dialog and
 * routes a FAILED outcome to failedRunnable and a SUCCESS outcome to the
 * CheckOperationSuccessRunnable. Instances come only from Builder.
 */
package com.xiaomi.passport.task;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.AsyncTask;

import com.xiaomi.accountsdk.account.data.PassportCheckFindDeviceResult;
import com.xiaomi.passport.PassportExternal;
import com.xiaomi.passport.R;
import com.xiaomi.passport.ui.SimpleDialogFragment;

public class CheckFindDeviceStatusTask extends AsyncTask<Void, Void, PassportCheckFindDeviceResult> {
    private final Activity activity;
    private final CheckOperationSuccessRunnable successRunnable;
    private final Runnable failedRunnable;
    private SimpleDialogFragment progressDialog;

    private CheckFindDeviceStatusTask(Activity activity, Runnable failedRunnable, CheckOperationSuccessRunnable successRunnable) {

        this.activity = activity;
        this.failedRunnable = failedRunnable;
        this.successRunnable = successRunnable;
    }

    @Override
    protected void onPreExecute() {
        FragmentManager fm = activity.getFragmentManager();
        // Reuses a dialog already registered under this tag on the same fragment manager instead
        // of adding a second one; the tag must stay identical to the one passed to show below.
        progressDialog = (SimpleDialogFragment) fm.findFragmentByTag("CheckFindDeviceStatusTaskProgressDialog");
        if (progressDialog == null) {
            progressDialog = new SimpleDialogFragment.AlertDialogFragmentBuilder(2)
                .setMessage(activity.getString(R.string.passport_login_check_find_device)).create();
            progressDialog.setCancelable(false);
            progressDialog.show(activity.getFragmentManager(), "CheckFindDeviceStatusTaskProgressDialog");
        }

    }

    /**
     * Runs on the worker thread; only the application context is handed to the status check.
     */
    protected PassportCheckFindDeviceResult checkStatus(Void... voids) {
        return PassportExternal.getPassportFindDeviceInterface().checkFindDeviceStatus(activity.getApplicationContext());
    }

    @Override
    protected PassportCheckFindDeviceResult doInBackground(Void... voids) {
        return checkStatus(voids);
    }

    @Override
    protected void onPostExecute(PassportCheckFindDeviceResult o) {
        handleResult(o);
    }

    protected void handleResult(PassportCheckFindDeviceResult result) {
        if (progressDialog != null && progressDialog.getActivity() != null && !progressDialog.getActivity().isFinishing()) {
            progressDialog.dismissAllowingStateLoss();
        }
        // A null result, or a null or finishing activity, ends here with neither callback run.
        if (result != null && activity != null && !activity.isFinishing()) {
            // Branches on result.a: FAILED runs failedRunnable, SUCCESS hands result.b and
            // result.c to onResult in that order, and any other value throws IllegalStateException
            // on the main thread.
            if (result.a == PassportCheckFindDeviceResult.CheckOperationResult.FAILED) {
                if (failedRunnable != null) {
                    failedRunnable.run();
                }
            } else if (result.a == PassportCheckFindDeviceResult.CheckOperationResult.SUCCESS) {
                if (successRunnable != null) {
                    successRunnable.onResult(result.b, result.c);
                }
            } else {
                throw new IllegalStateException("Normally not reachable. ");
            }
        }
    }

    public static class Builder {
        private Activity activity;
        private Runnable failedRunnable;
        private CheckOperationSuccessRunnable successRunnable;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setFailedRunnable(Runnable failedRunnable) {
            this.failedRunnable = failedRunnable;
            return this;
        }

        public Builder setSuccessRunnable(CheckOperationSuccessRunnable successRunnable) {
            this.successRunnable = successRunnable;
            return this;
        }

        public CheckFindDeviceStatusTask build() {
            return new CheckFindDeviceStatusTask(activity, failedRunnable, successRunnable);
        }
    }

    /**
     * Called on the main thread with the two values of a successful check.
     */
    public interface CheckOperationSuccessRunnable {
        void onResult(boolean findDeviceOpened, String username);
    }

}
