/*
 * Moves the OPUS encoder settings between OPUSParamsAC and the binder. One constructor copies from
 * OPUSParamsAC and toParams copies back. The Parcel constructor and writeToParcel share one field
 * order: min ptime, max ptime, max bandwidth, then the two flags as 1/0 ints.
 */
package com.oblezo.android.media.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixlator.android.media.auxiliary.OPUSParamsAC;

/**
 * The OPUS encoder settings as they cross the audio service's binder.
 */
public class OpusCodecConfiguration implements Parcelable {
    public int minPtime;
    public int maxPtime;
    /** 0 narrowband (8 kHz) to 4 fullband (48 kHz). */
    public int maxBandWidth;
    public boolean cbr;
    public boolean inbandFEC;

    /**
     * Takes the primitive values field by field, so later changes to params do not reach this
     * object.
     */
    public OpusCodecConfiguration(OPUSParamsAC params) {
        minPtime = params.minPtime;
        maxPtime = params.maxPtime;
        maxBandWidth = params.maxBandWidth;
        cbr = params.cbr;
        inbandFEC = params.inbandFEC;
    }

    /**
     * Private so that unmarshalling goes only through CREATOR. The field order must match
     * writeToParcel, or values land in the wrong fields, for example max ptime read as min ptime.
     */
    private OpusCodecConfiguration(Parcel in) {
        minPtime = in.readInt();
        maxPtime = in.readInt();
        maxBandWidth = in.readInt();
        cbr = in.readInt() != 0;
        inbandFEC = in.readInt() != 0;
    }

    public OPUSParamsAC toParams() {
        OPUSParamsAC params = new OPUSParamsAC();
        params.minPtime = minPtime;
        params.maxPtime = maxPtime;
        params.maxBandWidth = maxBandWidth;
        params.cbr = cbr;
        params.inbandFEC = inbandFEC;
        return params;
    }

    public static final Parcelable.Creator<OpusCodecConfiguration> CREATOR = new Parcelable.Creator<OpusCodecConfiguration>() {
        @Override
        public OpusCodecConfiguration createFromParcel(Parcel in) {
            return new OpusCodecConfiguration(in);
        }

        @Override
        public OpusCodecConfiguration[] newArray(int size) {
            return new OpusCodecConfiguration[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(minPtime);
        out.writeInt(maxPtime);
        out.writeInt(maxBandWidth);
        out.writeInt(cbr ? 1 : 0);
        out.writeInt(inbandFEC ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
