/*
 * Carries a signal value and a bpm reading, and can travel in Intent extras as a Parcelable.
 * writeToParcel writes signal, then bpm, and the Parcel constructor reads them back in that same
 * order, so the two must change together. HeartRateCreator supplies the CREATOR that calls this
 * constructor.
 */
package com.telnetro.trivoly.heartrate;

import android.os.Parcel;
import android.os.Parcelable;

public class HeartRate implements Parcelable {
    private int signal;
    private int bpm;


    public HeartRate(final int signal, final int bpm) {
        this.signal = signal;
        this.bpm = bpm;
    }

    protected HeartRate(Parcel in) {
        this.signal = in.readInt();
        this.bpm = in.readInt();
    }

    public int getSignal() {
        return signal;
    }

    public int getBpm() {
        return bpm;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.signal);
        parcel.writeInt(this.bpm);
    }

    public static final Creator<HeartRate> CREATOR = new HeartRateCreator();
}
