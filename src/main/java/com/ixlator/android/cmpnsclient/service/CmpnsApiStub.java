/*
 * Service-side binder for CmpnsApi. The constructor attaches this object under the descriptor, so
 * asInterface returns it directly to callers in the same process and wraps binders from other
 * processes in CmpnsApiProxy. onTransact turns each transaction code into a call of the abstract
 * method it names. It reads arguments in the order the proxy wrote them and writes the
 * no-exception header before any result.
 */
package com.ixlator.android.cmpnsclient.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.ixlator.android.cmpnsclient.data.CallDetails;
import com.ixlator.android.cmpnsclient.data.LoginResponse;

public abstract class CmpnsApiStub extends Binder implements CmpnsApi
{
	private static final String DESCRIPTOR = "com.ixlator.android.cmpnsclient.service.ICmpnsApiService";

	public CmpnsApiStub()
	{
		// Without this, queryLocalInterface would return null and even local callers would go
		// through parcels.
		this.attachInterface(this, DESCRIPTOR);
	}

	public static CmpnsApi asInterface(IBinder binder)
	{
		if (binder == null)
		{
			return null;
		}
		IInterface localIInterface = binder.queryLocalInterface(DESCRIPTOR);
		// A local object that is not a CmpnsApi is also treated as remote.
		if (localIInterface == null || !(localIInterface instanceof CmpnsApi))
		{
			return new CmpnsApiProxy(binder);
		}
		return (CmpnsApi) localIInterface;
	}

	@Override
	public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags)
			throws RemoteException
	{
		boolean retValue = false;
		switch (code)
		{
		// Answers the standard interface query with the descriptor so clients can identify this
		// service.
		case INTERFACE_TRANSACTION:{
			reply.writeString(DESCRIPTOR);
			retValue = true;
			break;
		}

		case 1:{
			// Throws SecurityException when the caller's interface token differs from DESCRIPTOR,
			// before any argument is read.
			data.enforceInterface(DESCRIPTOR);
			// Reads the 1 or 0 marker written by the proxy; 0 passes a null configuration to
			// setConfiguration.
			C2DMServiceConfiguration configuration = (0 != data.readInt()) ? C2DMServiceConfiguration.CREATOR.createFromParcel(data) : null;
			setConfiguration(configuration);
			reply.writeNoException();
			retValue = true;
			break;
		}
		case 2:{
			data.enforceInterface(DESCRIPTOR);
			final C2DMServiceConfiguration configuration = (0 != data.readInt()) ? C2DMServiceConfiguration.CREATOR.createFromParcel(data) : null;
			updateConfiguration(configuration);
			reply.writeNoException();
			retValue = true;
			break;
		}
		case 3:{
			data.enforceInterface(DESCRIPTOR);
			logoff();
			reply.writeNoException();
			retValue = true;
			break;
		}
		case 4:{
			data.enforceInterface(DESCRIPTOR);
			C2DMServiceStatus status = getStatus();
			// The exception header is written before the result because the proxy calls
			// readException first.
			reply.writeNoException();
			if (status != null) {
				reply.writeInt(1);
				// Flag 1 is PARCELABLE_WRITE_RETURN_VALUE, marking the status as a return value.
				status.writeToParcel(reply, 1);
			} else {
				reply.writeInt(0);
			}
			retValue = true;
			break;
		}
		case 5:{
			data.enforceInterface(DESCRIPTOR);
			String deviceRegistrationId = data.readString();
			setReady(deviceRegistrationId);
			reply.writeNoException();
			retValue = true;
			break;
		}
		case 6:{
			data.enforceInterface(DESCRIPTOR);
			String token = getToken();
			reply.writeNoException();
			reply.writeString(token);
			retValue = true;
			break;
		}
		case 7:{
			data.enforceInterface(DESCRIPTOR);
			String appName = data.readString();
			String osversion = data.readString();
			String deviceRegistrationId = data.readString();
			String sipUsername = data.readString();
			String sipAuthname = data.readString();
			String sipPassword = data.readString();
			String sipDomainName = data.readString();
			String sipSoftswitchaddress = data.readString();
			// The port sits between the softswitch address and the transport type, as the proxy
			// wrote it.
			int sipSoftswitchPort = data.readInt();
			String sipTranstype = data.readString();

			LoginResponse loginRes = login(appName, osversion, deviceRegistrationId, sipUsername, sipAuthname, sipPassword, sipDomainName, sipSoftswitchaddress, sipSoftswitchPort, sipTranstype);
			reply.writeNoException();
			if (loginRes != null) {
				reply.writeInt(1);
				loginRes.writeToParcel(reply, 1);
			} else {
				reply.writeInt(0);
			}
			retValue = true;
			break;
		}
		case 8:{
			data.enforceInterface(DESCRIPTOR);
			String direction = data.readString();
			String remoteName = data.readString();
			String remoteId = data.readString();
			onRemoteEvent(direction, remoteName, remoteId);
			reply.writeNoException();
			retValue = true;
			break;
		}
		case 9:{
			data.enforceInterface(DESCRIPTOR);
			String direction = data.readString();
			String remoteName = data.readString();
			String remoteId = data.readString();
			onRemoteEventCleared(direction, remoteName, remoteId);
			reply.writeNoException();
			retValue = true;
			break;
		}
		case 10:{
			data.enforceInterface(DESCRIPTOR);
			String sipUsername = data.readString();
			String callId = data.readString();
			CallDetails[] cd = getCallDetails(sipUsername, callId);
			reply.writeNoException();
			// A null array is written as a null marker and arrives as null on the proxy side.
			reply.writeTypedArray(cd, 1);
			retValue = true;
			break;
		}
		default:{
			// Other codes, including the standard binder ones, are left to Binder.onTransact.
			retValue = super.onTransact(code, data, reply, flags);
		}
		}
		return retValue;
	}

	@Override
	public IBinder asBinder(){
		return this;
	}

}
