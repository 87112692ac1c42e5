/*
 * Parcelable creator that rebuilds C2DMServiceStatus objects through their Parcel constructor and
 * allocates typed arrays of them.
 */
package com.ixlator.android.cmpnsclient.service;

import android.os.Parcel;
import android.os.Parcelable;

final class StatusCreator implements Parcelable.Creator<C2DMServiceStatus>
{
	@Override
	public final C2DMServiceStatus createFromParcel(Parcel source) 
	{
		return new C2DMServiceStatus(source);
	}

	@Override
	public final C2DMServiceStatus[] newArray(int size) 
	{
		return new C2DMServiceStatus[size];
	}
}
