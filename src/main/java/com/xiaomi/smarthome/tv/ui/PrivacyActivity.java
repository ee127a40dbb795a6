/*
 * Shows either the privacy policy or the user agreement as a text page, chosen by the launching
 * intent's "type" extra. The text is four string resources joined in order. The window background
 * is set through an overridden setBlurBackground.
 */
package com.xiaomi.smarthome.tv.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import com.xiaomi.smarthome.tv.R;

public class PrivacyActivity extends TVBaseActivity {

    TextView title;
    TextView content;

    private void initViews() {
        setContentView(R.layout.activity_privacy);
        title = (TextView) findViewById(R.id.title);
        content = (TextView) findViewById(R.id.content);

        // Type 2 selects the privacy policy. The default of 1, or any other value, selects the
        // user agreement, so type 3 also shows the agreement.
        int type = getIntent().getIntExtra("type", 1);
        if (type == 2) {
            title.setText(R.string.privacy_content_03);
            String part1 = getResources().getString(R.string.privacy_content_core1);
            String part2 = getResources().getString(R.string.privacy_content_core2);
            String part3 = getResources().getString(R.string.privacy_content_core3);
            String part4 = getResources().getString(R.string.privacy_content_core4);
            // The parts are joined with no separator, so each one must carry its own spacing and
            // line breaks.
            content.setText(part1 + part2 + part3 + part4);
        } else {
            title.setText(R.string.privacy_content_04);
            String part1 = getResources().getString(R.string.user_agreement_content_core1);
            String part2 = getResources().getString(R.string.user_agreement_content_core2);
            String part3 = getResources().getString(R.string.user_agreement_content_core3);
            String part4 = getResources().getString(R.string.user_agreement_content_core4);
            content.setText(part1 + part2 + part3 + part4);
        }
        // The solid color drawable is used only on releases older than Lollipop. See the override
        // below.
        setBlurBackground(new ColorDrawable(Color.parseColor("#1a5e89")));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    public void setBlurBackground(Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        } else {
            getWindow().getDecorView().setBackground(drawable);
        }
    }

}
