/*
 * Downloads one captcha on a background thread through XMPassport.downloadCaptcha, then hands the
 * image and its key to a callback on the UI thread. Instances come only from Builder, and callers
 * here run them on XiaomiPassportExecutor's executor. An AsyncTask runs only once, so each new
 * captcha needs a new task.
 */
package com.xiaomi.passport.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Pair;

import com.xiaomi.accountsdk.account.XMPassport;

/** Fetches a captcha image and the key that pairs it with the typed code. */
public class DownloadCaptchaTask extends AsyncTask<Void, Void, Pair<Bitmap, String>> {
    private final String captchaUrl;
    private final OnPostExecuteRunnable onPostExecute;

    private DownloadCaptchaTask(String captchaUrl, OnPostExecuteRunnable onPostExecute) {
        this.captchaUrl = captchaUrl;
        this.onPostExecute = onPostExecute;
    }

    @Override
    protected Pair<Bitmap, String> doInBackground(Void... voids) {
        // The pair's first element is the image. Its second element is the key that goes back to
        // the server with the typed code. Callers check the pair for null before using it.
        return XMPassport.downloadCaptcha(captchaUrl);
    }

    @Override
    protected void onPostExecute(Pair<Bitmap, String> result) {
        // The callback is optional. Without one, the downloaded captcha is dropped.
        if (onPostExecute != null) {
            onPostExecute.run(result);
        }
    }

    public interface OnPostExecuteRunnable {
        void run(Pair<Bitmap, String> result);
    }

    public static class Builder {
        private String captchaUrl;
        private OnPostExecuteRunnable onPostExecute;

        public Builder setCaptchaUrl(String captchaUrl) {
            this.captchaUrl = captchaUrl;
            return this;
        }

        public Builder setOnPostExecuteRunnable(OnPostExecuteRunnable onPostExecute) {
            this.onPostExecute = onPostExecute;
            return this;
        }

        /**
         * Neither field is required, so an unset URL or callback reaches the task as null.
         */
        public DownloadCaptchaTask build() {
            return new DownloadCaptchaTask(captchaUrl, onPostExecute);
        }
    }
}
