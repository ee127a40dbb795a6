/*
 * Fetches a QR login URL off the main thread and draws it as a square bitmap sized from a
 * dimension resource. It then hands the URL info to ThirdLoginApi, whose callback either opens the
 * app's launch screen and closes this one, or shows a failure hint. Both outcomes are moved to the
 * UI thread with runOnUiThread, whatever thread the callback uses.
 */
package com.xiaomi.smarthome.tv.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.account.data.QRLoginUrlInfo;
import com.xiaomi.smarthome.core.login.LoginConstant;
import com.xiaomi.smarthome.core.login.callback.BaseLoginCallback;
import com.xiaomi.smarthome.core.thread.AsyncTaskUtils;
import com.xiaomi.smarthome.tv.R;
import com.xiaomi.smarthome.tv.core.login.ThirdLoginApi;
import com.xiaomi.smarthome.tv.utils.QRCodeUtil;
import com.xiaomi.youpin.login.entity.account.LoginMiAccount;

/**
 * QR login: shows the sign-in service's QR code for a phone to scan, waits through ThirdLoginApi
 * until the phone confirms, then opens the main page.
 */
public class ThirdLoginActivity extends TVBaseActivity {
    private ImageView mQrCode;
    private TextView mHint;
    private QRLoginUrlInfo mQrLoginUrlInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_login);
        mQrCode = (ImageView) findViewById(R.id.qr_code);
        mHint = (TextView) findViewById(R.id.qr_hint);
        AsyncTaskUtils.exe(new AsyncTask<Object, Object, QRLoginUrlInfo>() {
            @Override
            protected QRLoginUrlInfo doInBackground(Object... params) {
                return XMPassport.requestQRLoginUrl(LoginConstant.SID_XIAOMI_IO);
            }

            @Override
            protected void onPostExecute(QRLoginUrlInfo info) {
                // The task can finish after the screen is closed, so a finishing screen neither
                // draws the code nor starts the login wait.
                if (!isFinishing()) {
                    showQrCode(info);
                }
            }
        });
    }

    private void showQrCode(QRLoginUrlInfo info) {
        mQrLoginUrlInfo = info;
        int size = getResources().getDimensionPixelSize(R.dimen.third_login_qr_size);
        mQrCode.setImageBitmap(QRCodeUtil.createQRCodeBitmap(info.loginUrl, size, size));
        mHint.setText(R.string.third_login_scan);
        // Starts waiting for the phone's confirmation, passing this activity along; the callback
        // reports the result.
        ThirdLoginApi.getInstance().startLoginOthers(info, this, new BaseLoginCallback() {
            @Override
            public void onLoginSuccess(LoginMiAccount loginMiAccount) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The package's launch intent reopens the app's entry screen, and the
                        // extra tells it that a sign-in just happened.
                        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                        intent.putExtra("from", "app_login");
                        startActivity(intent);
                        // Finishes after starting the entry screen, so the QR screen does not stay
                        // in the back stack.
                        finish();
                    }
                });
            }

            @Override
            public void onLoginFail(int error, String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The QR code stays on screen; only the hint changes, and no new code is
                        // requested.
                        mHint.setText(R.string.third_login_failed);
                    }
                });
            }
        });
    }
}
