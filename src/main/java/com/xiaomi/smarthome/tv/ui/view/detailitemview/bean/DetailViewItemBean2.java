package com.xiaomi.smarthome.tv.ui.view.detailitemview.bean;

/**
 * A value row: a title (string resource) over the property's value and its unit.
 */
public class DetailViewItemBean2 {
    public String propName;
    public int titleRes;
    public String unit;

    public DetailViewItemBean2(String propName, int titleRes, String unit) {
        this.propName = propName;
        this.titleRes = titleRes;
        this.unit = unit;
    }
}
