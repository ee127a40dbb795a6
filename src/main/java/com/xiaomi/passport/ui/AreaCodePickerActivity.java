/*
 * Hosts AreaCodePickerFragment as the full content. On tablets it uses a dialog theme; on other
 * devices the screen is locked to portrait. The action bar, when present, shows the area code
 * title.
 */
package com.xiaomi.passport.ui;

import android.app.ActionBar;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.xiaomi.passport.Build;
import com.xiaomi.passport.R;
import com.xiaomi.passport.utils.FriendlyFragmentUtils;

public class AreaCodePickerActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both the theme and the orientation are set before super.onCreate, and a fresh fragment
        // is added on every onCreate.
        if (Build.IS_TABLET) {
            setTheme(R.style.Passport_Theme_Light_Dialog);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.passport_area_code_title);
        }
        AreaCodePickerFragment fragment = new AreaCodePickerFragment();
        FriendlyFragmentUtils.addFragment(getFragmentManager(), android.R.id.content, fragment);
    }
}
