package com.xiaomi.smarthome.newui.card;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Text sizes and paddings of card items by how many items share the card.
 */
public class CardItemUtils {
    /**
     * A card of three or more items uses the smaller texts.
     */
    public static void setTextSize7(Card card, TextView desc, TextView value, TextView unit) {
        boolean small = card != null && card.cardTypes.size() >= 3;
        size(desc, small ? 12 : 14);
        size(value, small ? 24 : 30);
        size(unit, small ? 12 : 14);
    }

    private static void size(TextView view, int sp) {
        if (view != null) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        }
    }

    /**
     * Items after the first of a multi-item card are set off from the one before.
     */
    public static void setStatusPadding(ArrayList cardTypes, View view, int position) {
        if (view != null && cardTypes != null && cardTypes.size() > 1 && position > 0) {
            int pad = Math.round(8 * view.getResources().getDisplayMetrics().density);
            view.setPadding(pad, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
        }
    }
}
