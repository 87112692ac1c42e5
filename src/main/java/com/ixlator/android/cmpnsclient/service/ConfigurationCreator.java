package com.ixlator.android.cmpnsclient.service;

import android.os.Parcel;
import android.os.Parcelable;

final class ConfigurationCreator implements Parcelable.Creator
{
	@Override
	public final Object createFromParcel(Parcel source) 
	{
		return new C2DMServiceConfiguration(source);
	}

	@Override
	public final Object[] newArray(int size) 
	{
		return new C2DMServiceConfiguration[size];
	}
}
