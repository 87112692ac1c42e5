/*
 * Carries a channel's received and lost RTP packet counts across a binder call as two ints.
 * writeToParcel and readFromParcel use the same order, received then lost, and CREATOR builds an
 * empty object and fills it through readFromParcel.
 */
package com.oblezo.android.media.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A channel's RTP reception counters, filled in by IAudioEngineService.getNetworkStatistics.
 */
public class MVRTCPStatistics implements Parcelable {
    public int packetsReceived;
    public int packetsLost;

    public static final Parcelable.Creator<MVRTCPStatistics> CREATOR = new Parcelable.Creator<MVRTCPStatistics>() {
        @Override
        public MVRTCPStatistics createFromParcel(Parcel in) {
            MVRTCPStatistics s = new MVRTCPStatistics();
            s.readFromParcel(in);
            return s;
        }

        @Override
        public MVRTCPStatistics[] newArray(int size) {
            return new MVRTCPStatistics[size];
        }
    };

    /**
     * Also refills an existing object from a reply Parcel, so its field order must match
     * writeToParcel.
     */
    public void readFromParcel(Parcel in) {
        packetsReceived = in.readInt();
        packetsLost = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(packetsReceived);
        out.writeInt(packetsLost);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
