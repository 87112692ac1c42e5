/*
 * Carries one direction's SRTP key and flags across the audio service's binder and converts them
 * to the SRTPParamsAC the engine side takes. The private Parcel constructor reads fields in
 * exactly the order writeToParcel writes them: the key array first, then the digest size, the five
 * flags as 1/0 ints, and the key derivation rate power. CREATOR routes unmarshalling through that
 * constructor.
 */
package com.oblezo.android.media.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixlator.android.media.auxiliary.SRTPParamsAC;

/**
 * The SRTP master key and protection settings of one direction of a channel, as a client hands
 * them to the audio service.
 */
public class MVSRTPParams implements Parcelable {
    /** One key byte per char. */
    public char[] key;
    public int DigestSize;
    public boolean RTCPAuthentication;
    public boolean RTCPEncryption;
    public boolean RTPAuthentication;
    public boolean RTPEncryption;
    public boolean SSRTP;
    public int KeyDerivationRatePower;

    public MVSRTPParams() {
    }

    private MVSRTPParams(Parcel in) {
        key = in.createCharArray();
        DigestSize = in.readInt();
        RTCPAuthentication = in.readInt() != 0;
        RTCPEncryption = in.readInt() != 0;
        RTPAuthentication = in.readInt() != 0;
        RTPEncryption = in.readInt() != 0;
        SSRTP = in.readInt() != 0;
        KeyDerivationRatePower = in.readInt();
    }

    /**
     * Copies each field, but the key array reference itself is handed over, so later changes to
     * either object's array show in both.
     */
    public SRTPParamsAC toParams() {
        SRTPParamsAC params = new SRTPParamsAC();
        params.key = key;
        params.DigestSize = DigestSize;
        params.RTCPAuthentication = RTCPAuthentication;
        params.RTCPEncryption = RTCPEncryption;
        params.RTPAuthentication = RTPAuthentication;
        params.RTPEncryption = RTPEncryption;
        params.SSRTP = SSRTP;
        params.KeyDerivationRatePower = KeyDerivationRatePower;
        return params;
    }

    public static final Parcelable.Creator<MVSRTPParams> CREATOR = new Parcelable.Creator<MVSRTPParams>() {
        @Override
        public MVSRTPParams createFromParcel(Parcel in) {
            return new MVSRTPParams(in);
        }

        @Override
        public MVSRTPParams[] newArray(int size) {
            return new MVSRTPParams[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // writeCharArray records the length before the chars and createCharArray reads it back
        // first, so a null key comes back as null.
        out.writeCharArray(key);
        out.writeInt(DigestSize);
        out.writeInt(RTCPAuthentication ? 1 : 0);
        out.writeInt(RTCPEncryption ? 1 : 0);
        out.writeInt(RTPAuthentication ? 1 : 0);
        out.writeInt(RTPEncryption ? 1 : 0);
        out.writeInt(SSRTP ? 1 : 0);
        out.writeInt(KeyDerivationRatePower);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
