/*
 * Declares the remote operations of the Cmpns service as a binder interface. CmpnsApiStub receives
 * them on the service side and dispatches them to CmpnsApiServiceImpl, while CmpnsApiProxy
 * marshals each call into a parcel for a caller in another process. Every method can throw
 * RemoteException when the binder call fails.
 */
package com.ixlator.android.cmpnsclient.service;

import android.os.IInterface;
import android.os.RemoteException;

import com.ixlator.android.cmpnsclient.data.CallDetails;
import com.ixlator.android.cmpnsclient.data.LoginResponse;

public interface CmpnsApi extends IInterface{

	public void logoff() throws RemoteException;
	public void updateConfiguration(final C2DMServiceConfiguration configuration) throws RemoteException;	
	public C2DMServiceStatus getStatus() throws RemoteException;
	public void setReady(final String deviceRegistrationId) throws RemoteException;
	public String getToken() throws RemoteException;
	public void setConfiguration(final C2DMServiceConfiguration configuration) throws RemoteException;
	/**
	 * Arguments are marshalled in this order, with sipSoftswitchPort as an int, so the proxy and
	 * the stub must change together.
	 */
	public LoginResponse login(final String appName, final String osVersion, final String deviceRegistrationId, final String sipUsername, final String sipAuthname, final String sipPassword, final String sipDomainName , final String softswitchAddress, final int sipSoftswitchPort, final String sipTransportType ) throws RemoteException;
	public void onRemoteEvent(final String direction, final String remoteName, final String remoteId) throws RemoteException;	
	public void onRemoteEventCleared(final String direction, final String remoteName, final String remoteId) throws RemoteException;
	public CallDetails[] getCallDetails(final String sipUsername, final String callId) throws RemoteException;
}
