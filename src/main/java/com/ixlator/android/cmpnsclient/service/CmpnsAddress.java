package com.ixlator.android.cmpnsclient.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Single CMPNS address.
 *
 * A list of such objects may be passed as a part of {@link C2DMServiceConfiguration}.
 */
public class CmpnsAddress implements Parcelable {

    /**
     * CMPNS server host/domain string.
     */
    public String host;
    /**
     * CMPNS server port.
     */
    public int port;

    /**
     * If the port text is not a number, the stack trace is printed and port keeps its default of
     * 0.
     */
    public CmpnsAddress(String host, String port) {
        this.host = host;
        try {
            this.port = Integer.parseInt(port);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
    }

    public CmpnsAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Reads host, then port, in the same order writeToParcel() writes them.
     */
    public CmpnsAddress(Parcel source) {
        this.host = source.readString();
        this.port = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel destination, int flags) {
        destination.writeString(this.host);
        destination.writeInt(this.port);
    }


    public static final Parcelable.Creator<CmpnsAddress> CREATOR = new AddressCreator();
}
