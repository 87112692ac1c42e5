package com.ixlator.android.cmpnsclient.service;

import android.os.Parcel;
import android.os.Parcelable;

final class AddressCreator implements Parcelable.Creator
{
	@Override
	public final Object createFromParcel(Parcel source) 
	{
		return new CmpnsAddress(source);
	}

	@Override
	public final Object[] newArray(int size) 
	{
		return new CmpnsAddress[size];
	}
}
