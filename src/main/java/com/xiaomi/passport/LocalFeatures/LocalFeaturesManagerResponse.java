/*
 * Parcelable wrapper around the ILocalFeatureManagerResponse callback, so it can be placed in a
 * Bundle and passed between components. Only the callback's binder is written, and the Parcel
 * constructor turns it back into an interface with Stub.asInterface.
 */
package com.xiaomi.passport.LocalFeatures;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.xiaomi.accounts.ILocalFeatureManagerResponse;

public class LocalFeaturesManagerResponse implements Parcelable {
    private static final String TAG = LocalFeaturesManagerResponse.class.getSimpleName();

    private ILocalFeatureManagerResponse response;

    public LocalFeaturesManagerResponse(ILocalFeatureManagerResponse response) {
        this.response = response;
    }

    public LocalFeaturesManagerResponse(Parcel p) {
        this.response = ILocalFeatureManagerResponse.Stub.asInterface(p.readStrongBinder());
    }

    /**
     * RemoteException is swallowed, so the sender sees no failure if the remote side has gone
     * away; sendError behaves the same way.
     */
    public void sendResult(Bundle result) {
        try {
            response.onResult(result);
        } catch (RemoteException ignore) {
        }
    }

    public void sendError(int errorCode, String errorMessage) {
        try {
            response.onError(errorCode, errorMessage);
        } catch (RemoteException ignore) {
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStrongBinder(response.asBinder());
    }

    /**
     * Required by Parcelable; rebuilds instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<LocalFeaturesManagerResponse> CREATOR = new Parcelable.Creator<LocalFeaturesManagerResponse>() {
        @Override
        public LocalFeaturesManagerResponse createFromParcel(Parcel in) {
            return new LocalFeaturesManagerResponse(in);
        }

        @Override
        public LocalFeaturesManagerResponse[] newArray(int size) {
            return new LocalFeaturesManagerResponse[size];
        }
    };
}
