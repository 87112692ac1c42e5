/*
 * Enumerates six connection outcomes, SUCCESS among them, alongside error, disconnect and exit
 * states.
 */
package com.ixlator.android.cmpnsclient.service;

public enum ConnectionResult {
	DISCONNECTED, GET_CONFIGURATION_ERROR, SOCKET_ERROR, CERTIFICATE_ERROR, SUCCESS, EXIT
}
