/*
 * Parcelable creator that rebuilds a LoginResponse by handing the parcel to its Parcel
 * constructor, and makes empty arrays of the requested size.
 */
package com.ixlator.android.cmpnsclient.data;

import android.os.Parcel;
import android.os.Parcelable;

final class LoginResponseCreator implements Parcelable.Creator<LoginResponse> {

    @Override
    public LoginResponse createFromParcel(Parcel source) {
        return new LoginResponse(source);
    }

    @Override
    public LoginResponse[] newArray(int size) {
        return new LoginResponse[size];
    }
}
