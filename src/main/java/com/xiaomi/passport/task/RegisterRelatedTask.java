/*
 * Base AsyncTask for registration steps. onPreExecute shows a progress dialog whose dismissal
 * cancels the task, doInBackground runs the supplied RegisterRelatedRunnable, and handleResult
 * turns its integer code into an action. Code 0 runs successRunnable and code 7 runs
 * fallbackRunnable when one is set. Every other code becomes a localized message, which goes to
 * failedRunnable or, without one, to an error dialog. Subclasses override register and
 * handleResult and reuse showErrorForCode and the protected activity.
 */
package com.xiaomi.passport.task;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.xiaomi.passport.R;
import com.xiaomi.passport.ui.SimpleDialogFragment;

public class RegisterRelatedTask extends AsyncTask<Void, Void, Integer> {

    private final String title;
    private SimpleDialogFragment progressDialog;

    protected final Activity activity;

    private final RegisterRelatedRunnable taskRunnable;
    private final Runnable successRunnable;
    private final Runnable fallbackRunnable;
    private final RegisterFailedRunnable failedRunnable;

    protected RegisterRelatedTask(Activity activity,
                                  String title,
                                  RegisterRelatedRunnable taskRunnable,
                                  Runnable successRunnable,
                                  Runnable fallbackRunnable,
                                  RegisterFailedRunnable failedRunnable) {
        super();
        this.activity = activity;
        this.title = title;
        this.taskRunnable = taskRunnable;
        this.successRunnable = successRunnable;
        this.fallbackRunnable = fallbackRunnable;
        this.failedRunnable = failedRunnable;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // An empty or null title falls back to the checking-account message.
        progressDialog = new SimpleDialogFragment.AlertDialogFragmentBuilder(2)
            .setMessage(TextUtils.isEmpty(title) ? activity.getString(R.string.passport_checking_account) : title).create();
        // Dismissing the dialog cancels the task with interruption, so onPostExecute is skipped
        // and handleCancelled runs instead.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                RegisterRelatedTask.this.cancel(true);
            }
        });
        progressDialog.show(activity.getFragmentManager(), "RegRelatedProgress");
    }

    protected Integer register(Void... voids) {
        // Without a taskRunnable the result is null, and handleResult then only dismisses the
        // progress dialog.
        return taskRunnable == null ? null : taskRunnable.execute();
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        return register(voids);
    }

    @Override
    protected void onCancelled(Integer integer) {
        handleCancelled(integer);
    }

    @Override
    protected void onPostExecute(Integer integer) {
        handleResult(integer);
    }

    /**
     * On cancellation no callback or error message runs; only the progress dialog is removed.
     */
    protected void handleCancelled(Integer integer) {
        super.onCancelled(integer);
        dismissProgress();
    }

    protected void handleResult(Integer result) {
        super.onPostExecute(result);
        dismissProgress();
        // A null result shows nothing. Any non-null code, including 0, goes through
        // showErrorForCode, which is where success is dispatched.
        if (activity != null && !activity.isFinishing() && result != null) {
            showErrorForCode(activity, result);
        }
    }

    protected void showErrorForCode(Activity activity, int errorCode) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        String msg;
        // Example: code 2 yields the server error text. Code 7 with no fallbackRunnable falls
        // through to case 1 and yields the network error text. Codes without a case, such as 8 or
        // 10, yield the unknown error text.
        switch (errorCode) {
            case 0:
                if (null != successRunnable) {
                    successRunnable.run();
                }
                return;
            case 7:
                if (null != fallbackRunnable) {
                    fallbackRunnable.run();
                    return;
                }
                // without a fallback this is reported as a network error
            case 1:
                msg = activity.getString(R.string.passport_error_network);
                break;
            case 2:
                msg = activity.getString(R.string.passport_error_server);
                break;
            case 4:
                msg = activity.getString(R.string.passport_error_invalid_dev_id);
                break;
            case 5:
                msg = activity.getString(R.string.passport_error_verify_code);
                break;
            case 6:
                msg = activity.getString(R.string.passport_error_phone_error);
                break;
            case 3:
                msg = activity.getString(R.string.passport_error_sim_not_ready);
                break;
            case 9:
                msg = activity.getString(R.string.passport_send_too_many_code);
                break;
            default:
                msg = activity.getString(R.string.passport_error_unknown);
        }

        // A failedRunnable replaces the dialog entirely, so callers that set one must show the
        // message themselves.
        if (null != failedRunnable) {
            failedRunnable.onFailed(msg);
        } else {
            showErrorDialog(activity, msg);
        }
    }

    /**
     * Uses showAllowingStateLoss so the dialog can still be added after the activity has saved its
     * state; its only button is cancel, with no listener.
     */
    protected void showErrorDialog(Activity activity, String msg) {
        if (activity == null || msg == null) {
            return;
        }
        SimpleDialogFragment dialogFragment = new SimpleDialogFragment.AlertDialogFragmentBuilder(1)
            .setTitle(activity.getString(R.string.passport_reg_failed)).setMessage(msg).create();
        dialogFragment.setNegativeButton(android.R.string.cancel, null);
        dialogFragment.showAllowingStateLoss(activity.getFragmentManager(), "register_fail_dialog");
    }

    /**
     * Skips dismissal when the dialog was never created or its host activity is gone or finishing.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.getActivity() != null && !progressDialog.getActivity().isFinishing()) {
            progressDialog.dismissAllowingStateLoss();
        }
    }

    public static class Builder {
        private Activity activity;
        private String title;
        private RegisterRelatedRunnable taskRunnable;
        private Runnable successRunnable;
        private Runnable fallbackRunnable;
        private RegisterFailedRunnable failedRunnable;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTaskRunnable(RegisterRelatedRunnable taskRunnable) {
            this.taskRunnable = taskRunnable;
            return this;
        }

        public Builder setSuccessRunnable(Runnable successRunnable) {
            this.successRunnable = successRunnable;
            return this;
        }

        public Builder setFallbackRunnable(Runnable fallbackRunnable) {
            this.fallbackRunnable = fallbackRunnable;
            return this;
        }

        public Builder setFailedRunnable(RegisterFailedRunnable failedRunnable) {
            this.failedRunnable = failedRunnable;
            return this;
        }


        public RegisterRelatedTask build() {
            return new RegisterRelatedTask(activity, title, taskRunnable, successRunnable, fallbackRunnable, failedRunnable);
        }
    }

    /**
     * Runs on the worker thread and returns the code that showErrorForCode interprets.
     */
    public interface RegisterRelatedRunnable {
        int execute();
    }

    /**
     * Receives the localized message chosen by showErrorForCode for a failing code.
     */
    public interface RegisterFailedRunnable {
        void onFailed(String errorMsg);
    }
}
