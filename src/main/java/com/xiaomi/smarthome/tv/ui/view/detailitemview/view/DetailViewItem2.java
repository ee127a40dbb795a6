/*
 * A vertical LinearLayout that inflates the shared detail_view_item_2 layout and refills it on
 * each updateView call from the row bean and the page's property map. A null bean hides the view.
 * Otherwise the title comes from the bean's resource and the value is looked up by the bean's
 * propName.
 */
package com.xiaomi.smarthome.tv.ui.view.detailitemview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.smarthome.tv.R;
import com.xiaomi.smarthome.tv.ui.view.detailitemview.DeviceProperty;
import com.xiaomi.smarthome.tv.ui.view.detailitemview.bean.DetailViewItemBean2;

import java.util.Map;

/**
 * A value of a spec device page: its title over the value and unit ("--" before a read);
 * hidden when the page has no such row.
 */
public class DetailViewItem2 extends LinearLayout {
    private final TextView mTitle;
    private final TextView mValue;

    public DetailViewItem2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.detail_view_item_2, this);
        mTitle = findViewById(R.id.title);
        mValue = findViewById(R.id.content);
    }

    public void updateView(String did, DetailViewItemBean2 bean, Map<String, DeviceProperty> properties) {
        if (bean == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        mTitle.setText(bean.titleRes);
        DeviceProperty property = properties.get(bean.propName);
        // The value's toString is joined with the unit with no number formatting: 45 with "%"
        // gives "45%", and a Double 45.0 gives "45.0%".
        mValue.setText(property == null || property.value == null ? "--" : property.value + bean.unit);
    }
}
