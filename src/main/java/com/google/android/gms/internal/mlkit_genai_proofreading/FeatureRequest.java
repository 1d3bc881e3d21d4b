package com.google.android.gms.internal.mlkit_genai_proofreading;

import android.os.Parcel;
import android.os.Parcelable;

/** Asks the AICore service about one feature: its id a and the client's version b. */
public final class FeatureRequest implements Parcelable {
    public final int a;
    public final int b;

    public FeatureRequest(int featureId, int clientVersion) {
        this.a = featureId;
        this.b = clientVersion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(a);
        parcel.writeInt(b);
    }
}
