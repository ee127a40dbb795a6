/*
 * Opens the password-recovery page through a VIEW intent, with at most one pending request kept in
 * the static task field. startGetBackPassword builds the URI on the passport executor, adding the
 * hashed device id and the UI locale as query parameters. onPostExecute then starts the activity
 * on the main thread if the requesting activity is still alive. cancelGetBackPassword drops the
 * pending request so that no page is opened.
 */
package com.xiaomi.passport.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.xiaomi.passport.Constants;
import com.xiaomi.passport.utils.HashedDeviceIdUtil;
import com.xiaomi.passport.utils.SysHelper;
import com.xiaomi.passport.utils.XiaomiPassportExecutor;

import java.util.Locale;

public class GetBackPasswordExecutor {
    /**
     * Shared by all callers; a null or FINISHED task means a new request may start.
     */
    private static GetBackPasswordTask task;

    private static class GetBackPasswordTask extends AsyncTask<Void, Void, Intent> {
        private Activity activity;
        private Runnable callback;

        public GetBackPasswordTask(Activity activity) {
            this.activity = activity;
        }

        protected Intent doInBackground(Void... params) {
            // Runs on the passport executor thread; the returned intent is handed to onPostExecute
            // on the main thread.
            return buildViewIntent(params);
        }

        protected void onPostExecute(Intent intent) {
            deliverResult(intent);
        }

        protected Intent buildViewIntent(Void... params) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(buildUri(this.activity.getResources().getConfiguration().locale, new HashedDeviceIdUtil().getHashedDeviceId()));
            // FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_NEW_TASK
            intent.addFlags(67108864);
            intent.addFlags(268435456);
            return intent;
        }

        protected void deliverResult(Intent intent) {
            // A null or finishing activity is skipped, but the cleanup below still runs.
            if (!(this.activity == null || this.activity.isFinishing())) {
                this.activity.startActivity(intent);
            }
            // Dropping both references releases the activity and lets the next
            // startGetBackPassword call begin a new task.
            this.activity = null;
            task = null;
            if (this.callback != null) {
                this.callback.run();
            }
        }

        private static Uri buildUri(Locale locale, String deviceId) {
            Uri.Builder builder = Uri.parse(Constants.forgetPasswordUrl).buildUpon();
            // Each parameter is appended only when known, so the bare recovery URL is used if
            // neither value is available.
            if (deviceId != null) {
                builder.appendQueryParameter("hint", deviceId);
            }
            String uiLocale = SysHelper.getLocaleString(locale);
            if (uiLocale != null) {
                builder.appendQueryParameter("_locale", uiLocale);
            }
            return builder.build();
        }
    }

    public static void startGetBackPassword(Activity activity) {
        // A null activity, or a task still pending or running, makes the call a no-op, so repeated
        // taps do not queue a second request.
        if (activity != null && (task == null || AsyncTask.Status.FINISHED == task.getStatus())) {
            task = new GetBackPasswordTask(activity);
            task.executeOnExecutor(XiaomiPassportExecutor.getExecutor(), new Void[0]);
        }
    }

    public static void cancelGetBackPassword() {
        if (task != null) {
            // A cancelled AsyncTask does not run onPostExecute, so the page is not opened.
            task.cancel(true);
            task = null;
        }
    }
}
