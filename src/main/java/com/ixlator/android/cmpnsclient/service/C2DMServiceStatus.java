/*
 * Holds the service's mode and URL and moves them across processes as a Parcelable, writing the
 * URL first and the mode second, and reading them back in the same order.
 */
package com.ixlator.android.cmpnsclient.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Current status for C2DMService. Parcelable.
 */
public class C2DMServiceStatus implements Parcelable {

    private AndroidVersion mode;
    private String url;

    public C2DMServiceStatus(Parcel source) {
        this.url = source.readString();
        // A null mode is written as a null string; valueOf then throws on it, and the catch turns
        // that, or any unknown name, back into a null mode.
        try {
            this.mode = AndroidVersion.valueOf(source.readString());
        } catch (Throwable thr) {
            this.mode = null;
        }
    }

    public C2DMServiceStatus(AndroidVersion mode, String url) {
        this.mode = mode;
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        final StringBuilder str = new StringBuilder();
        str.append("C2DMServiceStatus");
        str.append("{mode=").append(this.mode);
        str.append(", url='").append(this.url).append('\'');
        str.append('}');
        return str.toString();
    }

    @Override
    public void writeToParcel(Parcel destination, int flags) {
        destination.writeString(this.url);
        destination.writeString(this.mode == null ? null : this.mode.toString());
    }


    public static final Parcelable.Creator<C2DMServiceStatus> CREATOR = new StatusCreator();
}
