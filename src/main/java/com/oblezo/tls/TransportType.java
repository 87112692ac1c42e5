package com.oblezo.tls;

public enum TransportType {
	/**
	 * Datagram
	 */
	UDP,
	/**
	 * Stream
	 */
	TCP,

	/**
	 * Stream, over secure socket layer
	 */
	TLS,

	LOOP
}
