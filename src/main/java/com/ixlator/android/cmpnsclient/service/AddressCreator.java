/*
 * Parcelable creator that rebuilds CmpnsAddress objects from a Parcel through the
 * CmpnsAddress(Parcel) constructor and allocates typed arrays of them.
 */
package com.ixlator.android.cmpnsclient.service;

import android.os.Parcel;
import android.os.Parcelable;

final class AddressCreator implements Parcelable.Creator<CmpnsAddress>
{
	@Override
	public final CmpnsAddress createFromParcel(Parcel source) 
	{
		return new CmpnsAddress(source);
	}

	@Override
	public final CmpnsAddress[] newArray(int size) 
	{
		return new CmpnsAddress[size];
	}
}
