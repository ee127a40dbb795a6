/*
 * Shows a privacy consent screen driven by a D-pad remote, with mCurrentIndex naming which of four
 * controls is highlighted and focus painted by hand. onKeyDown moves between two text links on the
 * top row and Cancel/OK on the bottom row by calling chooseFocus. chooseFocus clears focus,
 * selection and colour on the other controls before marking the target. Enter on a link opens
 * PrivacyActivity for that document. Clicking OK stores consent and the agreement time in shared
 * settings, opens MainActivity and closes this screen, while Cancel only closes it.
 */
package com.xiaomi.smarthome.tv.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.xiaomi.smarthome.library.common.util.SharePrefsManager;
import com.xiaomi.smarthome.stat.STAT;
import com.xiaomi.smarthome.tv.R;

public class PrivacyEnterActivity extends AppCompatActivity {
    private static final String TAG = "PrivacyEnterActivity";
    TextView mTitle;
    TextView mContent;
    TextView mPrivacyContent;
    TextView mPrivacyUserAgreement;
    Button mBtnCancel;
    Button mBtnOk;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // Records a statistics event each time the screen is created.
        STAT.mjtv.enter_app("app_privacy_single");
    }
    /**
     * Focus positions: Cancel sits left of OK on the bottom row, and the user-agreement link sits
     * left of the privacy link (CONTENT) on the top row, as the LEFT/RIGHT handling shows.
     */
    private static final int INDEX_OK = 1;
    private static final int INDEX_CANCEL = 2;
    private static final int INDEX_CONTENT = 3;
    private static final int INDEX_CONTENT_USERAGREEMENT = 4;
    /**
     * Starts on OK to match the highlight set at the end of initViews.
     */
    private int mCurrentIndex = INDEX_OK;

    private void initViews() {
        setContentView(R.layout.activity_privacy_enter);
        mTitle = findViewById(R.id.title);
        mContent = findViewById(R.id.content);
        mPrivacyContent = findViewById(R.id.privacy_content);
        mPrivacyUserAgreement = findViewById(R.id.privacy_user_agreement);
        mBtnCancel = findViewById(R.id.btn_cancel);
        mBtnOk = findViewById(R.id.btn_ok);
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: mBtnOk");
                // Stores 2 under privacy_login3 and the current epoch milliseconds under
                // privacy_agree_time in the key_common_info group; both writes are issued before
                // MainActivity is started.
                SharePrefsManager.setSettingInt(PrivacyEnterActivity.this, "key_common_info", "privacy_login3", 2);
                SharePrefsManager.setSettingLong(PrivacyEnterActivity.this, "key_common_info", "privacy_agree_time", System.currentTimeMillis());
                Intent intent = new Intent(PrivacyEnterActivity.this, MainActivity.class);
                // Tags the launch with from=app_privacy.
                intent.putExtra("from", "app_privacy");
                startActivity(intent);
                STAT.mjtv.tv_click_page_privacy(10);
                // Finishing takes this screen off the back stack, so pressing back in MainActivity
                // does not return here.
                finish();
            }
        });

        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: mBtnCancel");
                STAT.mjtv.tv_click_page_privacy(11);
                // Cancel writes no settings; it only records the click and closes.
                finish();
            }
        });
        // setFlags replaces all paint flags with underline alone, which drops anti-aliasing, so
        // the next line turns it back on; the same pair is repeated for the other link.
        mPrivacyUserAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mPrivacyUserAgreement.getPaint().setAntiAlias(true);
        mPrivacyContent.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mPrivacyContent.getPaint().setAntiAlias(true);
        // Sets the initial highlight directly rather than through chooseFocus, matching
        // mCurrentIndex = INDEX_OK.
        mBtnOk.requestFocus();
        mBtnOk.setSelected(true);
        mBtnOk.setTextColor(Color.WHITE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown: "+keyCode);
        // Enter or D-pad centre opens a document only while a link is highlighted; on a button the
        // key skips every branch below and reaches the default handling at the end.
        if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
                && (mCurrentIndex == INDEX_CONTENT_USERAGREEMENT || mCurrentIndex == INDEX_CONTENT)) {
            //  mPrivacyContent/mPrivacyUserAgreement
            gotoPrivacyAct();
            return true;
        }
        // Every D-pad branch returns true even when no move happens, so the key never reaches the
        // default handling; for example, DOWN on OK is consumed and OK stays highlighted.
        if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
            if (mCurrentIndex == INDEX_CONTENT_USERAGREEMENT || mCurrentIndex == INDEX_CONTENT) {
                chooseFocus(INDEX_CANCEL);
            }
            return true;
        }
        if(keyCode == KeyEvent.KEYCODE_DPAD_UP){
            // UP from either button always lands on the user-agreement link.
            if (mCurrentIndex == INDEX_CANCEL || mCurrentIndex == INDEX_OK) {
                chooseFocus(INDEX_CONTENT_USERAGREEMENT);
            }
            return true;
        }
        if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
            // LEFT only moves from the right-hand item to the left-hand item in a row: OK to
            // Cancel, and the privacy link to the user-agreement link.
            if(mCurrentIndex == INDEX_OK){
                chooseFocus(INDEX_CANCEL);
            }else if (mCurrentIndex == INDEX_CONTENT){
                chooseFocus(INDEX_CONTENT_USERAGREEMENT);
            }
            return true;
        }
        if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
            // RIGHT mirrors LEFT: Cancel to OK, and the user-agreement link to the privacy link.
            if(mCurrentIndex == INDEX_CANCEL){
                chooseFocus(INDEX_OK);
            }else if (mCurrentIndex == INDEX_CONTENT_USERAGREEMENT){
                chooseFocus(INDEX_CONTENT);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void gotoPrivacyAct() {
        Log.d(TAG, "onClick: mPrivacyContent");
        Intent intent = new Intent(PrivacyEnterActivity.this, PrivacyActivity.class);
        // Only the two link positions reach this method, so the user-agreement link maps to type 1
        // and the privacy link to type 2.
        intent.putExtra("type", mCurrentIndex == INDEX_CONTENT_USERAGREEMENT ? 1 : 2);
        startActivity(intent);
    }

    /**
     * Each branch un-highlights the other three views (clears focus, deselects, resets colour) and
     * then highlights the target. Buttons turn white when active and semi-transparent black
     * otherwise, while links use the focus colour resource or plain black. An index outside the
     * four constants updates mCurrentIndex but changes nothing on screen.
     */
    private void chooseFocus(int selectedIndex){
        Log.d(TAG, "chooseFocus: "+mCurrentIndex+"  &&  "+selectedIndex);
        // The index is stored before any view changes, so the next key press in onKeyDown sees the
        // new position.
        mCurrentIndex = selectedIndex;
        if(mCurrentIndex == INDEX_CONTENT){
            mBtnCancel.clearFocus();
            mBtnCancel.setSelected(false);
            mBtnCancel.setTextColor(getResources().getColor(R.color.black_60_transparent));
            mBtnOk.clearFocus();
            mBtnOk.setSelected(false);
            mBtnOk.setTextColor(getResources().getColor(R.color.black_60_transparent));
            mPrivacyUserAgreement.clearFocus();
            mPrivacyUserAgreement.setSelected(false);
            mPrivacyUserAgreement.setTextColor(Color.BLACK);
            mPrivacyContent.setTextColor(getResources().getColor(R.color.card_nor_focus_bg_color));
            mPrivacyContent.requestFocus();
            mPrivacyContent.setSelected(true);
        } else if (mCurrentIndex == INDEX_CONTENT_USERAGREEMENT) {
            mBtnCancel.clearFocus();
            mBtnCancel.setSelected(false);
            mBtnCancel.setTextColor(getResources().getColor(R.color.black_60_transparent));
            mBtnOk.clearFocus();
            mBtnOk.setSelected(false);
            mBtnOk.setTextColor(getResources().getColor(R.color.black_60_transparent));
            mPrivacyContent.clearFocus();
            mPrivacyContent.setSelected(false);
            mPrivacyContent.setTextColor(Color.BLACK);
            mPrivacyUserAgreement.setTextColor(getResources().getColor(R.color.card_nor_focus_bg_color));
            mPrivacyUserAgreement.requestFocus();
            mPrivacyUserAgreement.setSelected(true);
        }else if(mCurrentIndex == INDEX_CANCEL){
            mPrivacyContent.clearFocus();
            mPrivacyContent.setSelected(false);
            mPrivacyContent.setTextColor(Color.BLACK);
            mPrivacyUserAgreement.clearFocus();
            mPrivacyUserAgreement.setSelected(false);
            mPrivacyUserAgreement.setTextColor(Color.BLACK);
            mBtnOk.clearFocus();
            mBtnOk.setSelected(false);
            mBtnOk.setTextColor(getResources().getColor(R.color.black_60_transparent));
            mBtnCancel.requestFocus();
            mBtnCancel.setSelected(true);
            mBtnCancel.setTextColor(Color.WHITE);
        }else if(mCurrentIndex == INDEX_OK){
            mBtnCancel.clearFocus();
            mBtnCancel.setSelected(false);
            mBtnCancel.setTextColor(getResources().getColor(R.color.black_60_transparent));
            mPrivacyContent.clearFocus();
            mPrivacyContent.setSelected(false);
            mPrivacyContent.setTextColor(Color.BLACK);
            mPrivacyUserAgreement.clearFocus();
            mPrivacyUserAgreement.setSelected(false);
            mPrivacyUserAgreement.setTextColor(Color.BLACK);
            mBtnOk.requestFocus();
            mBtnOk.setSelected(true);
            mBtnOk.setTextColor(Color.WHITE);
        }
    }

}
