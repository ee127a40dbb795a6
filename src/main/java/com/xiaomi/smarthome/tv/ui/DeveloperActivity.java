/*
 * Shows diagnostic identifiers: on creation it fills one text view with the statistics device id
 * and another with the push registration id.
 */
package com.xiaomi.smarthome.tv.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.xiaomi.smarthome.framework.push.PushManager;
import com.xiaomi.smarthome.stat.util.StatUtil;
import com.xiaomi.smarthome.tv.R;

public class DeveloperActivity extends TVBaseActivity {
    private void initView(){
        TextView tv = findViewById(R.id.device_id);
        tv.setText(StatUtil.getDeviceId(this));
        tv = findViewById(R.id.push_reg_id);
        tv.setText(PushManager.getInstance().getPushId());
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, whose findViewById lookups depend on it.
        setContentView(R.layout.activity_developer);
        initView();
    }
}
