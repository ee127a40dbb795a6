/*
 * Carries one frequent scene between components as a Parcelable, writing and reading its fields in
 * one fixed order.
 */
package com.xiaomi.smarthome.core.scene.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** One of the user's frequently used scenes. */
public class FreqScene implements Parcelable {
    public String sceneId;
    public String sceneName;
    public String templateId;
    public String iconUrl;
    public int sceneType;

    public FreqScene() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: four strings, then sceneType.
     * Adding a field means changing both methods in step, or every later field reads the wrong
     * value.
     */
    protected FreqScene(Parcel in) {
        sceneId = in.readString();
        sceneName = in.readString();
        templateId = in.readString();
        iconUrl = in.readString();
        sceneType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sceneId);
        dest.writeString(sceneName);
        dest.writeString(templateId);
        dest.writeString(iconUrl);
        dest.writeInt(sceneType);
    }

    @Override
    public int describeContents() {
        // Nothing here is a file descriptor, so no content flags are set.
        return 0;
    }

    /**
     * Parcelable needs this to rebuild instances, e.g. when a FreqScene crosses an Intent or
     * Bundle.
     */
    public static final Creator<FreqScene> CREATOR = new Creator<FreqScene>() {
        @Override
        public FreqScene createFromParcel(Parcel in) {
            return new FreqScene(in);
        }

        @Override
        public FreqScene[] newArray(int size) {
            return new FreqScene[size];
        }
    };
}
