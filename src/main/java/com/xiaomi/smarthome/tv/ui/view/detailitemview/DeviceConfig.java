package com.xiaomi.smarthome.tv.ui.view.detailitemview;

import com.xiaomi.smarthome.tv.ui.view.detailitemview.bean.DetailViewItemBean1;
import com.xiaomi.smarthome.tv.ui.view.detailitemview.bean.DetailViewItemBean2;
import com.xiaomi.smarthome.tv.ui.view.detailitemview.bean.DetailViewItemBean5;
import com.xiaomi.smarthome.tv.ui.view.detailitemview.bean.DetailViewItemBean6;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What a spec device page shows for one device: its properties by name and the rows built on
 * them (tips, two values, the "more" switches, the power switches).
 */
public class DeviceConfig {
    public String did;
    public Map<String, DeviceProperty> devicePropertyMap = new LinkedHashMap<>();
    public List<DetailViewItemBean1> detailViewItem1List = new ArrayList<>();
    public DetailViewItemBean2 detailViewITemBean2;
    public DetailViewItemBean2 detailViewItemBean22;
    public List<DetailViewItemBean5> detailViewItemBean5List = new ArrayList<>();
    public List<DetailViewItemBean5> detailViewItemBean5List2 = new ArrayList<>();
    public DetailViewItemBean6 detailViewItemBean6;

    @Override
    public String toString() {
        return "DeviceConfig{did=" + did + ", props=" + devicePropertyMap + "}";
    }
}
