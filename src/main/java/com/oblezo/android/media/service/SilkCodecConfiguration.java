/*
 * Carries the SILK encoder settings across the audio service's binder as three ints in a fixed
 * order: internal sampling rate, the error-correction flag as 1 or 0, and the maximum average
 * bitrate.
 */
package com.oblezo.android.media.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The SILK encoder settings that a client hands to the audio service.
 */
public class SilkCodecConfiguration implements Parcelable {
    public int EncoderInternalSamplingRate;
    public boolean ForwardErrorCorrectionEnable;
    public int MaxAverageBitrate;

    /**
     * Builds through the no-argument constructor and sets fields directly, and the reads must
     * follow writeToParcel's order because a Parcel has no field names.
     */
    public static final Parcelable.Creator<SilkCodecConfiguration> CREATOR = new Parcelable.Creator<SilkCodecConfiguration>() {
        @Override
        public SilkCodecConfiguration createFromParcel(Parcel in) {
            SilkCodecConfiguration c = new SilkCodecConfiguration();
            c.EncoderInternalSamplingRate = in.readInt();
            c.ForwardErrorCorrectionEnable = in.readInt() != 0;
            c.MaxAverageBitrate = in.readInt();
            return c;
        }

        @Override
        public SilkCodecConfiguration[] newArray(int size) {
            return new SilkCodecConfiguration[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(EncoderInternalSamplingRate);
        out.writeInt(ForwardErrorCorrectionEnable ? 1 : 0);
        out.writeInt(MaxAverageBitrate);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
