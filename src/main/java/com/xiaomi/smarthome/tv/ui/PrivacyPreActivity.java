/*
 * Lists six privacy-related rows in a vertical menu driven by a D-pad, with mCurrentIndex (1 to 6)
 * naming the highlighted row. onKeyDown moves the index and chooseFocus calls setFocus on the new
 * row and its neighbours. The two document rows open PrivacyActivity, the two download rows open
 * PrivacyDownLoadActivity with type 1 or 2, and the last two show CommonDialog with arguments 2
 * and 4. Each click also records a statistics event whose code, 1 to 6, matches the row number.
 */
package com.xiaomi.smarthome.tv.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.xiaomi.smarthome.core.SmartHomeClient;
import com.xiaomi.smarthome.stat.STAT;
import com.xiaomi.smarthome.tv.R;
import com.xiaomi.smarthome.tv.ui.view.DetailItemView2;
import com.xiaomi.smarthome.tv.ui.view.dialog.CommonDialog;

import java.util.ArrayList;
import java.util.List;

public class PrivacyPreActivity extends TVBaseActivity {
    /**
     * Bound to btn2, the second row, which opens the privacy document; mUserAgreement is btn1, the
     * first row.
     */
    DetailItemView2 mPricacyContent;
    DetailItemView2 mUserAgreement;
    DetailItemView2 btnDownLoadPrivacy;
    DetailItemView2 btnDownLoadUserAgreement;
    DetailItemView2 btn5;
    DetailItemView2 btn6;
    /**
     * Holds the six rows in on-screen order, so list index 0 is row 1.
     */
    private List<DetailItemView2> itemViewList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.activity_privacy_pre);
        mUserAgreement = findViewById(R.id.btn1);
        mPricacyContent = findViewById(R.id.btn2);
        btnDownLoadUserAgreement = findViewById(R.id.btn3);
        btnDownLoadPrivacy = findViewById(R.id.btn4);
        btn5 = findViewById(R.id.btn5);
        btn6 = findViewById(R.id.btn6);
        mUserAgreement.setTitle(getString(R.string.privacy_content_04));
        mPricacyContent.setTitle(getString(R.string.privacy_content_03));
        btnDownLoadUserAgreement.setTitle(getString(R.string.privacy_content_09));
        btnDownLoadPrivacy.setTitle(getString(R.string.privacy_content_08));
        btn5.setTitle(getString(R.string.privacy_content_10));
        btn6.setTitle(getString(R.string.privacy_content_11));

        itemViewList.add(mUserAgreement);
        itemViewList.add(mPricacyContent);
        itemViewList.add(btnDownLoadUserAgreement);
        itemViewList.add(btnDownLoadPrivacy);
        itemViewList.add(btn5);
        itemViewList.add(btn6);
        mPricacyContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PrivacyPreActivity.this, PrivacyActivity.class);
                // Type 2 selects the privacy document, the same value PrivacyEnterActivity sends
                // for its privacy link.
                intent.putExtra("type", 2);
                startActivity(intent);
                STAT.mjtv.tv_click_page_privacy(2);
            }
        });
        mUserAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PrivacyPreActivity.this, PrivacyActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                STAT.mjtv.tv_click_page_privacy(1);
            }
        });
        // On the Google Play channel the two download rows are hidden and get no click listeners.
        if(SmartHomeClient.isGooglePlayChannel()){
            btnDownLoadPrivacy.setVisibility(View.GONE);
            btnDownLoadUserAgreement.setVisibility(View.GONE);
        }else {
            btnDownLoadPrivacy.setVisibility(View.VISIBLE);
            btnDownLoadUserAgreement.setVisibility(View.VISIBLE);
            btnDownLoadPrivacy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 2 makes PrivacyDownLoadActivity encode the privacy-policy link; the
                    // type 1 below encodes the user agreement.
                    Intent intent = new Intent(PrivacyPreActivity.this, PrivacyDownLoadActivity.class);
                    intent.putExtra("type", 2);
                    startActivity(intent);
                    STAT.mjtv.tv_click_page_privacy(4);
                }
            });
            btnDownLoadUserAgreement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PrivacyPreActivity.this, PrivacyDownLoadActivity.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                    STAT.mjtv.tv_click_page_privacy(3);
                }
            });
        }

        btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CommonDialog.newInstance takes an integer argument, 2 here and 4 for btn6, and
                // the dialog is shown with a null tag.
                CommonDialog.newInstance(2).show(getSupportFragmentManager(), null);
                STAT.mjtv.tv_click_page_privacy(5);
            }
        });
        btn6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonDialog.newInstance(4).show(getSupportFragmentManager(), null);
                STAT.mjtv.tv_click_page_privacy(6);
            }
        });
        // Highlights row 1 to match the starting value of mCurrentIndex.
        mUserAgreement.setFocus(true);
    }
    /**
     * 1-based row number, kept within 1..6 by the clamping in onKeyDown.
     */
    private int mCurrentIndex = 1;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            // Example: DOWN on row 6 raises the index to 7, which is clamped back to 6, and
            // chooseFocus highlights row 6 again with no visible change.
            mCurrentIndex++;
            if(mCurrentIndex > 6)
                mCurrentIndex = 6;
            chooseFocus();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            mCurrentIndex--;
            if(mCurrentIndex < 1)
                mCurrentIndex = 1;
            chooseFocus();
            return true;
        }
        // Left and right are consumed, so nothing moves sideways out of the list.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Only the rows directly above and below the target lose focus, because onKeyDown moves the
     * index one step at a time. The switch has no default, so an index outside 1..6 changes
     * nothing.
     */
    private void chooseFocus(){
        switch (mCurrentIndex){
            case 1:
                mPricacyContent.setFocus(false);
                mUserAgreement.setFocus(true);
                break;
            case 2:
                mUserAgreement.setFocus(false);
                btnDownLoadUserAgreement.setFocus(false);
                mPricacyContent.setFocus(true);
                break;
            case 3:
                mPricacyContent.setFocus(false);
                btnDownLoadPrivacy.setFocus(false);
                btnDownLoadUserAgreement.setFocus(true);
                break;
            case 4:
                btnDownLoadUserAgreement.setFocus(false);
                btn5.setFocus(false);
                btnDownLoadPrivacy.setFocus(true);
                break;
            case 5:
                btnDownLoadPrivacy.setFocus(false);
                btn6.setFocus(false);
                btn5.setFocus(true);
                break;
            case 6:
                btn5.setFocus(false);
                btn6.setFocus(true);
                break;
        }
    }

}
