/*
 * Shows a QR code for one of two fixed document links, chosen by the integer "type" extra, with a
 * matching caption underneath. A type of 1, or no extra at all, selects the user-agreement link,
 * and any other value selects the privacy-policy link.
 */
package com.xiaomi.smarthome.tv.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.xiaomi.smarthome.library.common.util.DisplayUtils;
import com.xiaomi.smarthome.tv.R;
import com.xiaomi.smarthome.tv.utils.QRCodeUtil;

public class PrivacyDownLoadActivity extends AppCompatActivity {
    ImageView mImgCode;
    TextView mTvContent;

    private static final String URL_USER_AGREEMENT = "https://cdn.example/user-center/4ff33c648805caa6cc044d4003cb503a_user_agreement.pdf?GalaxyAccessKeyId=YOUR_ACCESS_KEY_ID&Expires=9223372036854775807&Signature=YOUR_SIGNATURE";
    private static final String URL_PRIVACY_CONTENT = "https://cdn.example/user-center/ba1f5b11ac6370933e198afbbbe0f120_privacy_policy-20220313.pdf?GalaxyAccessKeyId=YOUR_ACCESS_KEY_ID&Expires=9223372036854775807&Signature=YOUR_SIGNATURE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_down_load);
        mImgCode = findViewById(R.id.iv_qr);
        mTvContent = findViewById(R.id.tv_content1);
        Intent intent = getIntent();
        // Defaults to 1, so a launch without the extra shows the user-agreement code;
        // PrivacyPreActivity sends 1 or 2.
        int type = intent.getIntExtra("type", 1);
        if (type == 1){
            // Width and height are both 190 dp converted to pixels, so the bitmap is square at any
            // screen density.
            Bitmap bitmap = QRCodeUtil.createQRCodeBitmap(URL_USER_AGREEMENT, DisplayUtils.dp2px(this, 190),
                    DisplayUtils.dp2px(this, 190));
            // With no bitmap the image view keeps what the layout gave it, but the caption below
            // is still set.
            if (bitmap != null) {
                mImgCode.setImageBitmap(bitmap);
            }
            mTvContent.setText(getString(R.string.privacy_content_12));
        } else {
            Bitmap bitmap = QRCodeUtil.createQRCodeBitmap(URL_PRIVACY_CONTENT, DisplayUtils.dp2px(this, 190),
                    DisplayUtils.dp2px(this, 190));
            if (bitmap != null) {
                mImgCode.setImageBitmap(bitmap);
            }
            mTvContent.setText(getString(R.string.privacy_content_13));
        }
    }

}
