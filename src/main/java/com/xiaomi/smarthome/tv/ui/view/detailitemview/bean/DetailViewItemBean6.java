package com.xiaomi.smarthome.tv.ui.view.detailitemview.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The power row: the device's switches, set in a choice dialog.
 */
public class DetailViewItemBean6 {
    public int titleRes;
    public List<DetailViewItemBean5> switchList = new ArrayList<>();

    public DetailViewItemBean6(int titleRes) {
        this.titleRes = titleRes;
    }
}
