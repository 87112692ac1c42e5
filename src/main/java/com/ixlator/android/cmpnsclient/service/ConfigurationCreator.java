/*
 * Parcelable creator that rebuilds C2DMServiceConfiguration objects through their Parcel
 * constructor and allocates typed arrays of them.
 */
package com.ixlator.android.cmpnsclient.service;

import android.os.Parcel;
import android.os.Parcelable;

final class ConfigurationCreator implements Parcelable.Creator<C2DMServiceConfiguration>
{
	@Override
	public final C2DMServiceConfiguration createFromParcel(Parcel source) 
	{
		return new C2DMServiceConfiguration(source);
	}

	@Override
	public final C2DMServiceConfiguration[] newArray(int size) 
	{
		return new C2DMServiceConfiguration[size];
	}
}
