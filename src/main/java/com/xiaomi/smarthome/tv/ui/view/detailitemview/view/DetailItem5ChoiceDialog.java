/*
 * Inflates one focusable row per switch into item_list, in list order, and wires each row's click
 * to the listener together with that row's bean. updateStatus writes the name and the on/off text
 * into the rows by index, relying on child i of mList being the row for item i. It runs once at
 * construction and must be called again after the beans' isOn values change.
 */
package com.xiaomi.smarthome.tv.ui.view.detailitemview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.smarthome.tv.R;
import com.xiaomi.smarthome.tv.ui.view.detailitemview.bean.DetailViewItemBean5;

import java.util.List;

/**
 * A dialog of switches, titled by a string resource name: each row shows a switch and its state,
 * and Enter on a row hands it to the listener, which sets it and calls updateStatus.
 */
public class DetailItem5ChoiceDialog extends Dialog {
    public interface onItemClickListener {
        void onItemClick(DetailViewItemBean5 detailViewItemBean5);
    }

    /**
     * The list is kept by reference, and rows are built only once, in the constructor. The list's
     * size and order must stay as they were so the indexes in updateStatus still match the rows.
     */
    private final List<DetailViewItemBean5> mItems;
    private final LinearLayout mList;
    private onItemClickListener mListener;

    public DetailItem5ChoiceDialog(Context context, String title, List<DetailViewItemBean5> items) {
        super(context);
        mItems = items;
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_detail_item_5_choice, null);
        setContentView(root);
        // getIdentifier returns 0 when no string of that name exists, and the raw title text is
        // then shown as is.
        int titleId = context.getResources().getIdentifier(title, "string", context.getPackageName());
        ((TextView) root.findViewById(R.id.title)).setText(titleId != 0 ? context.getString(titleId) : title);
        mList = root.findViewById(R.id.item_list);
        for (final DetailViewItemBean5 item : items) {
            // Inflated with mList as parent but not attached, so the row gets the list's layout
            // params and is added explicitly below.
            View row = LayoutInflater.from(context).inflate(R.layout.detail_view_item_2, mList, false);
            row.setFocusable(true);
            row.setOnClickListener(v -> {
                // The listener is read at click time, so it can be set after construction; a click
                // before then does nothing.
                if (mListener != null) {
                    mListener.onItemClick(item);
                }
            });
            mList.addView(row);
        }
        updateStatus();
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        mListener = listener;
    }

    public void updateStatus() {
        for (int i = 0; i < mItems.size(); i++) {
            View row = mList.getChildAt(i);
            ((TextView) row.findViewById(R.id.title)).setText(mItems.get(i).nameRes);
            ((TextView) row.findViewById(R.id.content)).setText(mItems.get(i).isOn ? R.string.open_desc : R.string.close_desc);
        }
    }
}
