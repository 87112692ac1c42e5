/*
 * Rebuilds CallDetails objects from a Parcel through CallDetails' Parcel constructor, and
 * allocates typed arrays for Android's Parcelable machinery.
 */
package com.ixlator.android.cmpnsclient.data;

import android.os.Parcel;
import android.os.Parcelable;

final class CallDetailsCreator implements Parcelable.Creator<CallDetails> {
    @Override
    public final CallDetails createFromParcel(Parcel source) {
        return new CallDetails(source);
    }

    @Override
    public final CallDetails[] newArray(int size) {
        return new CallDetails[size];
    }
}
