/*
 * A focusable row that inflates detail_view_item_2 and reflects a DetailViewItemBean6. updateView
 * ORs the isOn flags of the bean's switches, which must already be refreshed by their
 * updateStatus, and shows open or closed text. Clicks go to the listener given to
 * setOnItemClickListener.
 */
package com.xiaomi.smarthome.tv.ui.view.detailitemview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.smarthome.tv.R;
import com.xiaomi.smarthome.tv.ui.view.detailitemview.DeviceProperty;
import com.xiaomi.smarthome.tv.ui.view.detailitemview.bean.DetailViewItemBean5;
import com.xiaomi.smarthome.tv.ui.view.detailitemview.bean.DetailViewItemBean6;

import java.util.Map;

/**
 * The power row of a spec device page: on while any of its switches is on; Enter opens the
 * switches.
 */
public class DetailViewItem6 extends LinearLayout {
    public interface OnItemClickListener {
        void OnItemClick();
    }

    private final TextView mTitle;
    private final TextView mValue;

    public DetailViewItem6(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Focusable so the D-pad can land on the row and Enter fires its click listener.
        setFocusable(true);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.detail_view_item_2, this);
        mTitle = findViewById(R.id.title);
        mValue = findViewById(R.id.content);
    }

    public void updateView(Map<String, DeviceProperty> properties, DetailViewItemBean6 bean) {
        mTitle.setText(bean.titleRes);
        // Starts false, so an empty switch list shows closed; one switch off and one on gives
        // open.
        boolean on = false;
        for (DetailViewItemBean5 item : bean.switchList) {
            on |= item.isOn;
        }
        mValue.setText(on ? R.string.open_desc : R.string.close_desc);
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        // Each call replaces the view's click listener, so only the last listener set is called.
        setOnClickListener(v -> listener.OnItemClick());
    }
}
