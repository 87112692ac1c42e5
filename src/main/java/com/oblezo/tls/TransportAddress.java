/*
 * Holds the remote end of a transport: type, IP address and port, all final. Two instances are
 * equal when all three fields match, and hashCode combines the same three fields, so the class can
 * serve as a map key. toString gives the form TLS/<host address>:<port>. The address must be
 * non-null for equals, hashCode and toString.
 */
package com.oblezo.tls;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * Contains information about address (and transport type) to find recipient. It
 * does not contain local info.
 */

public final class TransportAddress implements Serializable, Cloneable {

	public final TransportType transport;

	public final InetAddress address;

	public final int port;

	public TransportAddress(TransportType transport, InetAddress address, int port) {
		this.transport = transport;
		this.address = address;
		this.port = port;
	}

	@Override
	public final Object clone() {
		try {
			// A shallow copy is enough here, because every field is final.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// It can't happens
			throw new InternalError();
		}
	}

	@Override
	public final boolean equals(Object obj) {
		if (obj instanceof TransportAddress) {
			TransportAddress ta = (TransportAddress) obj;
			return this.transport == ta.transport && this.port == ta.port && this.address.equals(ta.address);
		}
		return false;
	}

	@Override
	public final int hashCode() {
		// Uses the same three fields as equals, so equal addresses always give equal hashes.
		return transport.ordinal() + (address.hashCode() + port * 17) * 31;
	}

	@Override
	public final String toString() {
		return transport.name() + "/" + address.getHostAddress() + ":" + port;
	}
}
