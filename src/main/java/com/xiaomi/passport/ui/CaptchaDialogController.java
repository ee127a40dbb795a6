/*
 * Shows an AlertDialog holding a captcha image and a code field, and fills the image with a
 * DownloadCaptchaTask. On confirm, it stores the typed code with the key of the image on screen
 * and passes both to CaptchaInterface.onCaptchaEntered. The inner CaptchaDialog's showCaptcha and
 * dismissCaptcha only call back to the page. The controller's showDialog and dismissDialog do the
 * actual showing and closing. captchaCode and captchaKey keep the last confirmed entry. shownKey
 * tracks the key of the image currently displayed and is reset each time a dialog opens.
 */
package com.xiaomi.passport.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Pair;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.passport.R;
import com.xiaomi.passport.task.DownloadCaptchaTask;
import com.xiaomi.passport.utils.XiaomiPassportExecutor;

/**
 * The captcha dialog of the SMS code page: shows a fresh captcha, keeps the code typed for it with its
 * key, and tells the page when one was entered.
 */
public class CaptchaDialogController {
    public interface CaptchaInterface {
        void onCaptchaEntered(String captcha, String captchaKey);

        void onShowCaptchaDialog();

        void onDismissCaptchaDialog();
    }

    private final Activity activity;
    private final CaptchaInterface captchaInterface;
    private final CaptchaDialog captchaDialog = new CaptchaDialog();
    /**
     * Both stay null until the first confirm, and dismissing the dialog does not clear them.
     */
    private String captchaCode;
    private String captchaKey;
    /**
     * Null until the current download finishes, so confirming before that yields a null
     * captchaKey.
     */
    private String shownKey;

    public CaptchaDialogController(Activity activity, CaptchaInterface captchaInterface) {
        this.activity = activity;
        this.captchaInterface = captchaInterface;
    }

    public CaptchaDialog getCaptchaDialog() {
        return captchaDialog;
    }

    public void showDialog() {
        captchaDialog.show();
    }

    public void dismissDialog() {
        captchaDialog.dismiss();
    }

    public String getCaptchaCode() {
        return captchaCode;
    }

    public String getCaptchaKey() {
        return captchaKey;
    }

    public class CaptchaDialog {
        private AlertDialog dialog;
        private ImageView image;

        /** Asks the page to show the dialog with a new captcha. */
        public void showCaptcha() {
            // Nothing is shown here: the page is notified and decides whether to call showDialog.
            captchaInterface.onShowCaptchaDialog();
        }

        public void dismissCaptcha() {
            captchaInterface.onDismissCaptchaDialog();
        }

        void show() {
            // Any earlier dialog is closed first, so only one is open at a time. Its key is
            // dropped because a new image will be fetched.
            dismiss();
            shownKey = null;
            LinearLayout content = new LinearLayout(activity);
            content.setOrientation(LinearLayout.VERTICAL);
            image = new ImageView(activity);
            // Keeps this dialog's own image view. The download callback compares it with the
            // current image field, so a late result for an older dialog cannot overwrite a newer
            // captcha or its key.
            final ImageView shownImage = image;
            final EditText code = new EditText(activity);
            code.setHint(R.string.passport_input_captcha_hint);
            content.addView(image);
            content.addView(code);
            dialog = new AlertDialog.Builder(activity)
                    .setView(content)
                    .setPositiveButton(R.string.passport_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            // The code is read when the button is pressed. It is paired with
                            // whatever key shownKey holds at that moment.
                            captchaCode = code.getText().toString();
                            captchaKey = shownKey;
                            captchaInterface.onCaptchaEntered(captchaCode, captchaKey);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
            // The download starts after the dialog is visible, and the image fills in when the
            // task finishes.
            new DownloadCaptchaTask.Builder()
                    .setCaptchaUrl(XMPassport.URLs.w)
                    .setOnPostExecuteRunnable(new DownloadCaptchaTask.OnPostExecuteRunnable() {
                        @Override
                        public void run(Pair<Bitmap, String> result) {
                            // A null result leaves the image empty and shownKey null.
                            if (result != null && image == shownImage) {
                                image.setImageBitmap(result.first);
                                shownKey = result.second;
                            }
                        }
                    })
                    .build()
                    .executeOnExecutor(XiaomiPassportExecutor.getExecutor());
        }

        void dismiss() {
            // dialog is null before the first show and after a dismiss, so a second dismiss does
            // nothing.
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        }
    }
}
