/*
 * A row with a fixed title, built on detail_view_item_2. The title is set once to the PM2.5 string
 * at construction, and updatePm25 only rewrites the value text.
 */
package com.xiaomi.smarthome.tv.ui.view.detailitemview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.smarthome.tv.R;

/**
 * The PM2.5 reading of a spec device page.
 */
public class DetailViewItemPm25 extends LinearLayout {
    private final TextView mValue;

    public DetailViewItemPm25(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.detail_view_item_2, this);
        ((TextView) findViewById(R.id.title)).setText(R.string.device_detail_pm25);
        mValue = findViewById(R.id.content);
    }

    public void updatePm25(int pm25) {
        // Shown as a plain integer with no unit, for example 35 as "35".
        mValue.setText(String.valueOf(pm25));
    }
}
