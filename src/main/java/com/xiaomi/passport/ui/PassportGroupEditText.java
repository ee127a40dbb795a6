package com.xiaomi.passport.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A text field of a group of fields (first, last or single); a warning shows its text in red.
 */
public class PassportGroupEditText extends EditText {
    public enum Style {
        FirstItem,
        LastItem,
        SingleItem
    }

    private Style style = Style.SingleItem;
    private ColorStateList normalColors;

    public PassportGroupEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        normalColors = getTextColors();
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public Style getStyle() {
        return style;
    }

    public void setWarning(boolean warning) {
        if (warning) {
            setTextColor(Color.RED);
        } else {
            setTextColor(normalColors);
        }
    }
}
