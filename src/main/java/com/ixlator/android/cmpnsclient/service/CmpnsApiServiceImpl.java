/*
 * Service-side implementation of the binder interface. CmpnsApiStub.onTransact unmarshals each
 * incoming call and invokes the matching method here, which logs it and forwards it to
 * CmpnsService, either through static methods or through the service instance passed in the
 * constructor. Calls from another process run on binder threads. Calls from the same process,
 * which asInterface hands this object directly, run on the caller's thread.
 */
package com.ixlator.android.cmpnsclient.service;

import com.ixlator.android.cmpnsclient.data.CallDetails;
import com.ixlator.android.cmpnsclient.data.LoginResponse;
import com.ixlator.android.cmpnsclient.util.Logger2;

final class CmpnsApiServiceImpl extends CmpnsApiStub {

	final CmpnsService service;

	CmpnsApiServiceImpl(final CmpnsService service) {
		this.service = service;
	}

	@Override
	public void logoff() {
		Logger2.debug("CmpnsService", "logoff");
		CmpnsService.shutdown(service);
	}

	@Override
	public void setConfiguration(final C2DMServiceConfiguration configuration) {
		// Passes false where AccountsUpdateListener passes true when restarting after a Google
		// account appears.
		service.initService(configuration, false);
	}

	@Override
	public C2DMServiceStatus getStatus() {
		Logger2.debug("CmpnsService", "getStatus");
		return CmpnsService.getStatus(service);
	}

	@Override
	public void updateConfiguration(final C2DMServiceConfiguration configuration) {
		// Unlike setConfiguration, this goes to applyConfiguration rather than initService.
		service.applyConfiguration(configuration);
	}

	@Override
	public void setReady(final String deviceRegistrationId) {
		Logger2.debug("CmpnsService", "ready: " + deviceRegistrationId);
		service.onRegistered(service, deviceRegistrationId);
	}

	@Override
	public void onRemoteEvent(final String direction, final String remoteName, final String remoteId) {
		CmpnsService.appClosed(direction, remoteName, remoteId);
	}

	@Override
	public void onRemoteEventCleared(final String direction, final String remoteName, final String remoteId) {
		CmpnsService.keepAlive(direction, remoteName, remoteId);
	}

	@Override
	public CallDetails[] getCallDetails(final String sipUsername, final String deviceRegistrationId) {
		// The second value is the one the proxy sends as callId; it is passed on unchanged.
		return CmpnsService.getCallDetails(sipUsername, deviceRegistrationId);
	}

	@Override
	public String getToken() {
		Logger2.debug("CmpnsService", "getToken");
		// Returns whatever registration id CmpnsService holds for this service; the stub sends it
		// back as a string, null included.
		return CmpnsService.getRegistrationId(this.service);
	}

	@Override
	public LoginResponse login(final String appName, final String osVersion, final String deviceRegistrationId,
			final String sipUsername, final String sipAuthname, final String sipPassword, final String sipDomainName,
			final String softswitchAddress, final int sipSoftswitchPort, final String sipTransportType) {
		// the password itself is never written to the log
		Logger2.debug("CmpnsService", "login: appName: " + appName + " osVersion: " + osVersion + " deviceRegistrationId: " + deviceRegistrationId + " sipUsername: " + sipUsername
				+ " sipAuthname: " + sipAuthname + " sipPassword: " + "****" + " sipDomainName: " + sipDomainName + " sipSoftswitchAddress: " + softswitchAddress
				+ " sipSoftswitchPort: " + sipSoftswitchPort + " sipTransportType: " + sipTransportType);
		return CmpnsService.login(appName, osVersion, deviceRegistrationId,
				sipUsername, sipAuthname, sipPassword, sipDomainName, softswitchAddress,
				sipSoftswitchPort, sipTransportType);
	}
}
