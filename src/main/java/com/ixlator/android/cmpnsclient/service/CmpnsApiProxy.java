/*
 * Client-side marshalling of CmpnsApi for a service in another process. Each method takes two
 * pooled parcels and writes the interface token and its arguments. It then calls transact on the
 * wrapped binder with a fixed code that must match a case in CmpnsApiStub.onTransact. Finally it
 * lets readException rethrow any failure from the service before reading the result. Both parcels
 * are recycled in finally blocks, so they must not be used after the call returns.
 */
package com.ixlator.android.cmpnsclient.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.ixlator.android.cmpnsclient.data.CallDetails;
import com.ixlator.android.cmpnsclient.data.LoginResponse;

final class CmpnsApiProxy implements CmpnsApi
{
	/**
	 * Must equal CmpnsApiStub's descriptor; the stub's enforceInterface rejects calls whose token
	 * differs.
	 */
	private static final String DESCRIPTOR = "com.ixlator.android.cmpnsclient.service.ICmpnsApiService";
	/**
	 * Binder of the connected service; every call goes through it.
	 */
	private IBinder hybridcomposite;

	CmpnsApiProxy(IBinder binder)
	{
		hybridcomposite = binder;
	}
	@Override
	public IBinder asBinder()
	{
		return hybridcomposite;
	}
	@Override
	public CallDetails[] getCallDetails(String sipUsername, String callId) throws RemoteException
	{
		// Both parcels come from the platform pool and are returned in the finally block even when
		// transact throws.
		android.os.Parcel parcel = android.os.Parcel.obtain();
		android.os.Parcel parcel1 = android.os.Parcel.obtain();
		
		try
		{
			parcel.writeInterfaceToken(DESCRIPTOR);
			parcel.writeString(sipUsername);
			parcel.writeString(callId);
			// Code 0xa is 10, the getCallDetails case in the stub; flags 0 make the call wait for
			// the reply.
			hybridcomposite.transact(0xa, parcel, parcel1, 0);
			parcel1.readException();
			// Reads the array written by the stub's writeTypedArray; a null array written there
			// comes back as null.
			return (CallDetails[])parcel1.createTypedArray(CallDetails.CREATOR);
		}
		finally
		{
			parcel1.recycle();
			parcel.recycle();
		}
	}
	
	@Override
	public C2DMServiceStatus getStatus()
			throws RemoteException {
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {
			localParcel1.writeInterfaceToken(DESCRIPTOR);
			this.hybridcomposite.transact(4, localParcel1, localParcel2, 0);
			localParcel2.readException();
			C2DMServiceStatus service_status;
			// The stub writes 1 before a status and 0 for null, so a zero here means the service
			// returned no status.
			if (0 != localParcel2.readInt()) {
				service_status = (C2DMServiceStatus)C2DMServiceStatus.CREATOR.createFromParcel(localParcel2);
			} else {
				service_status = null;
			}
			return service_status;
		} finally {
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}

	@Override
	public void logoff()
			throws RemoteException {
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {
			localParcel1.writeInterfaceToken(DESCRIPTOR);
			// Code 3 maps to logoff in the stub; no reply data beyond the exception header is
			// expected.
			this.hybridcomposite.transact(3, localParcel1, localParcel2, 0);
			localParcel2.readException();
			return;
		} finally {
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}

	@Override
	public void onRemoteEvent(String direction, String remoteName, String remoteId)
			throws RemoteException {
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {
			localParcel1.writeInterfaceToken(DESCRIPTOR);
			localParcel1.writeString(direction);
			localParcel1.writeString(remoteName);
			localParcel1.writeString(remoteId);
			// Code 8; the stub must read the three strings in the same order.
			this.hybridcomposite.transact(8, localParcel1, localParcel2, 0);
			localParcel2.readException();
			return;
		} finally {
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}

	@Override
	public void onRemoteEventCleared(String direction, String remoteName, String remoteId)
			throws RemoteException {
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {
			localParcel1.writeInterfaceToken(DESCRIPTOR);
			localParcel1.writeString(direction);
			localParcel1.writeString(remoteName);
			localParcel1.writeString(remoteId);
			// Code 9, with the same argument layout as onRemoteEvent.
			this.hybridcomposite.transact(9, localParcel1, localParcel2, 0);
			localParcel2.readException();
			return;
		} finally {
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}

	@Override
	public void setConfiguration(C2DMServiceConfiguration configuration)
			throws RemoteException {
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();

		try {
			localParcel1.writeInterfaceToken(DESCRIPTOR);
			// A leading 1 or 0 tells the stub whether a configuration follows, so null can be
			// sent.
			if (configuration != null) {
				localParcel1.writeInt(1);
				configuration.writeToParcel(localParcel1, 0);
			} else {
				localParcel1.writeInt(0);
			}
			// Code 1 is setConfiguration; code 2 below uses the identical layout for
			// updateConfiguration.
			this.hybridcomposite.transact(1, localParcel1, localParcel2, 0);
			localParcel2.readException();
			return;
		} finally {
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}

	@Override
	public void setReady(String deviceRegistrationId)
			throws RemoteException {
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();

		try {
			localParcel1.writeInterfaceToken(DESCRIPTOR);
			localParcel1.writeString(deviceRegistrationId);
			// Code 5; a null id is sent as a null string and read back as null by the stub.
			this.hybridcomposite.transact(5, localParcel1, localParcel2, 0);
			localParcel2.readException();
			return;
		} finally {
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}

	@Override
	public void updateConfiguration(C2DMServiceConfiguration configuration)
			throws RemoteException {
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {
			localParcel1.writeInterfaceToken(DESCRIPTOR);
			if (configuration != null) {
				localParcel1.writeInt(1);
				configuration.writeToParcel(localParcel1, 0);
			} else {
				localParcel1.writeInt(0);
			}
			this.hybridcomposite.transact(2, localParcel1, localParcel2, 0);
			localParcel2.readException();
			return;
		} finally {
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}

	@Override
	public LoginResponse login(String appName, String osVersion,
			String deviceRegistrationId, String sipUsername,
			String sipAuthname, String sipPassword, String sipDomainName,
			String softswitchAddress, int sipSoftswitchPort,
			String sipTransportType) throws RemoteException {

		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {
			localParcel1.writeInterfaceToken(DESCRIPTOR);

			localParcel1.writeString(appName);
			localParcel1.writeString(osVersion);
			localParcel1.writeString(deviceRegistrationId);
			localParcel1.writeString(sipUsername);
			localParcel1.writeString(sipAuthname);
			localParcel1.writeString(sipPassword);
			localParcel1.writeString(sipDomainName);
			localParcel1.writeString(softswitchAddress);
			// The port is the only int among the login arguments; the stub reads it at the same
			// position.
			localParcel1.writeInt(sipSoftswitchPort);
			localParcel1.writeString(sipTransportType);

			// Code 7; the reply holds a 1 or 0 marker and then, when the marker is 1, the
			// LoginResponse.
			this.hybridcomposite.transact(7, localParcel1, localParcel2, 0);
			localParcel2.readException();
			LoginResponse loginRes;
			if (0 != localParcel2.readInt()) {
				loginRes = LoginResponse.CREATOR.createFromParcel(localParcel2);
			} else {
				loginRes = null;
			}
			return loginRes;		
		}
		finally {
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}

	@Override
	public String getToken() throws RemoteException {
		String token = null;

		android.os.Parcel _data = android.os.Parcel.obtain();
		android.os.Parcel _reply = android.os.Parcel.obtain();
		try {
			_data.writeInterfaceToken(DESCRIPTOR);
			// Code 6; the token is a single string in the reply and may be null.
			hybridcomposite.transact(6, _data, _reply, 0);
			_reply.readException();
			token = _reply.readString();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return token;
	}

}
