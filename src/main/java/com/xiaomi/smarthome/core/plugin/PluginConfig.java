/*
 * Holds one device model's product configuration (icon, product and subcategory ids, name,
 * category name) and carries it across Parcel boundaries, which is how PluginConfigClient caches
 * it on disk.
 */
package com.xiaomi.smarthome.core.plugin;

import android.os.Parcel;
import android.os.Parcelable;

public class PluginConfig implements Parcelable {
    public static final Creator<PluginConfig> CREATOR = new Creator<PluginConfig>() {
        public PluginConfig createFromParcel(Parcel source) {
            return new PluginConfig(source);
        }

        public PluginConfig[] newArray(int size) {
            return new PluginConfig[size];
        }
    };
    public String cate_name;
    public String model;
    public String name;
    public int productId;
    public String realIcon;
    public int subCategoryId;

    public PluginConfig() {
        // realIcon starts as an empty string rather than null until it is set.
        this.realIcon = "";
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor exactly. Reordering or adding a field in
     * only one place corrupts every cached config that is read back.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.realIcon);
        dest.writeInt(this.productId);
        dest.writeInt(this.subCategoryId);
        dest.writeString(this.model);
        dest.writeString(this.name);
        dest.writeString(this.cate_name);
    }

    public PluginConfig(Parcel in) {
        this.realIcon = in.readString();
        this.productId = in.readInt();
        this.subCategoryId = in.readInt();
        this.model = in.readString();
        this.name = in.readString();
        this.cate_name = in.readString();
    }
}
