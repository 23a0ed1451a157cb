/*
 * Parcelable.Creator for HeartRate. createFromParcel and newArray delegate to createRate and
 * createRateArray, which call HeartRate's Parcel constructor and allocate an array of the given
 * size filled with nulls.
 */
package com.telnetro.trivoly.heartrate;

import android.os.Parcel;
import android.os.Parcelable;

final class HeartRateCreator implements Parcelable.Creator<HeartRate> {
    public HeartRate createRate(Parcel source) {
        return new HeartRate(source);
    }
    public HeartRate[] createRateArray(int size) {
        return new HeartRate[size];
    }

    @Override
    public HeartRate createFromParcel(Parcel source) {
        return createRate(source);
    }

    @Override
    public HeartRate[] newArray(int size) {
        return createRateArray(size);
    }
}
