/*
 * Carries one camera's did and display name across a Binder call: writeToParcel writes did, then
 * name, and the Parcel constructor reads them back in that order, which CREATOR relies on when a
 * list of cameras is rebuilt on the other side.
 */
package com.xiaomi.smarthome.camera.panel.remote;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A camera as the smart panel lists it: its did and the name shown ("room name").
 */
public class CameraInfo implements Parcelable {
    public final String did;
    public final String name;

    public CameraInfo(String did, String name) {
        this.did = did;
        this.name = name;
    }

    /**
     * Must read in exactly the order writeToParcel wrote; swapping the two reads would put the
     * name into did.
     */
    protected CameraInfo(Parcel in) {
        did = in.readString();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(did);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CameraInfo> CREATOR = new Creator<CameraInfo>() {
        @Override
        public CameraInfo createFromParcel(Parcel in) {
            return new CameraInfo(in);
        }

        @Override
        public CameraInfo[] newArray(int size) {
            return new CameraInfo[size];
        }
    };
}
