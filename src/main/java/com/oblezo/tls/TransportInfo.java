/*
 * Holds the candidate remote addresses for one destination, a cursor into them, and at most one
 * local listen endpoint per transport type, kept in a slot indexed by the enum ordinal. The select
 * methods move the cursor to an address whose transport has an open endpoint, and validate checks
 * the chosen pair before a send. The current address and the current listen point are both derived
 * from the cursor. Equality and hashing look only at the current address and its endpoint, so both
 * need a valid cursor. The clone method gives the copy its own arrays, which lets
 * withRemoteAddress change the copy without touching the source.
 */
package com.oblezo.tls;

import com.oblezo.sip.stack.TransportException;
import com.oblezo.sip.stack.message.SipUriBuilder;

import java.io.Serializable;
import java.net.Inet6Address;
import java.net.InetAddress;

public class TransportInfo implements Serializable, Cloneable {

	public TransportInfo() {
		// One slot per TransportType value, so setting a second endpoint of the same transport
		// replaces the first.
		listenPointsByTransport = new ListenEndpoint[TransportType.values().length];
	}

	public TransportInfo(InetAddress remoteAddress, int remotePort,
			ListenEndpoint listenPoint) {
		this();
		// The single remote address takes the transport of the given endpoint, and the cursor
		// points at it.
		currentIndex = 0;
		TransportAddress[] tas = {new TransportAddress(listenPoint.getTransport(), remoteAddress, remotePort)};
		remoteAddresses = tas;
		setListenPoint(listenPoint);
	}

	public TransportInfo(TransportAddress[] remoteAddress) {
		this();
		// The array is stored as given and the cursor keeps its default of 0; an empty array
		// leaves no valid current address.
		this.remoteAddresses = remoteAddress;
	}

	private boolean hasValidCurrentIndex() {
		return remoteAddresses != null && currentIndex >= 0
			&& currentIndex < remoteAddresses.length;
	}

	/**
	 * The returned clone has its own remoteAddresses array, so replacing the slot under the cursor
	 * leaves this object unchanged.
	 */
	public final TransportInfo withRemoteAddress(TransportType transport, InetAddress address, int port) {
		if (!hasValidCurrentIndex())
			throw new IllegalStateException("no current remote address");
		TransportInfo ti = (TransportInfo)clone();
		ti.remoteAddresses[currentIndex] = new TransportAddress(transport, address, port);
		return ti;
	}

	public final ListenEndpoint getListenPoint(TransportType transport) {
		return listenPointsByTransport[transport.ordinal()];
	}

	public final void setCurrentIndex(int ix) {
		currentIndex = ix;
	}

	public final void setListenPoint(ListenEndpoint listenPoint) {
		listenPointsByTransport[listenPoint.getTransport().ordinal()] = listenPoint;
	}

	public final void setPayload(Object o) {
		payload = o;
	}

	public final void setListenPoints(ListenEndpoint[] listenPoints) {
		// All slots are reset first, so endpoints missing from the argument are dropped. Null
		// entries are skipped, and a later entry with the same transport overwrites an earlier
		// one.
		listenPointsByTransport = new ListenEndpoint[TransportType.values().length];
		for (int i = 0; i < listenPoints.length; i++) {
			ListenEndpoint lp = listenPoints[i];
			if (lp != null)
				setListenPoint(lp);
		}
	}

	public final TransportAddress[] getRemoteAddresses() {
		return remoteAddresses;
	}

	// check: curIndex is valid, listenPoints[current transport] is set and not closed
	// check: current address same IP4/6 as current listen point
	public final void validate() throws TransportException {
		if (remoteAddresses == null)
			throw new TransportException("TransportInfo: remoteAddress is null");
		if (currentIndex < 0 || currentIndex >= remoteAddresses.length)
			throw new TransportException("TransportInfo: not set current remote address, " +
												   "ix=" + currentIndex + " is out of range: 0.." + (remoteAddresses.length-1));
		// A valid cursor guarantees a non-null array entry here, but the entry must also have an
		// open endpoint for its transport.
		TransportAddress ra = remoteAddresses[currentIndex];
		if (!hasUsableListenPoint(ra.transport))
			throw new TransportException("TransportInfo: not set listen point for " + ra);
		ListenEndpoint lp = getListenPoint(ra.transport);
		// Both sides must be IPv6, or both must not be; otherwise validation fails.
		if (lp.address instanceof Inet6Address)
			if (ra.address instanceof Inet6Address)
				return;	// correct
			else
				throw new TransportException("TransportInfo: IP4/IP6 mix: remote address=" + ra.address.getHostAddress() + " lp=" + lp.address.getHostAddress());
		else
			if (ra.address instanceof Inet6Address)
				throw new TransportException("TransportInfo: IP4/IP6 mix: remote address=" + ra.address.getHostAddress() + " lp=" + lp.address.getHostAddress());
	}

	// Start from current index
	public final synchronized boolean selectRemoteAddress(int toIx) {
		if (remoteAddresses == null)
			throw new IllegalStateException("TransportInfo: remoteAddresses is null");
		if (remoteAddresses.length == 0)
			throw new IllegalStateException("TransportInfo: remoteAddresses length is 0");
		// The cursor advances circularly and stops at the first address with a usable endpoint. If
		// it reaches toIx first, the cursor is restored and the result is false, so toIx itself is
		// never tried. Example: with 3 addresses, cursor 0 and toIx 0, indexes 1 and 2 are tried,
		// then index 0 ends the search.
		int originalIx = currentIndex;
		do {
			currentIndex++;
			currentIndex %= remoteAddresses.length;
			if (currentIndex == toIx) {
				currentIndex = originalIx;
				return false;
			}
		} while (!hasUsableListenPoint(remoteAddresses[currentIndex].transport));
		return true;
	}

	public final boolean hasUsableListenPoint(TransportType transport) {
		// A closed endpoint counts the same as a missing one.
		ListenEndpoint lp = listenPointsByTransport[transport.ordinal()];
		return lp != null && !lp.isClosed();
	}

	// currentIndex can point out of remoteAddresses; it is not corrected here
	public final TransportAddress getCurrentRemoteAddress() {
		return     hasValidCurrentIndex()
				? remoteAddresses[currentIndex]
				: null;
	}

	public final synchronized boolean selectTransport(TransportType transport) {
		if (remoteAddresses == null)
			throw new IllegalStateException("TransportInfo: remoteAddresses is null");
		// If no usable endpoint exists for the transport, the method returns before the cursor is
		// touched.
		if (!hasUsableListenPoint(transport))
			return false;
		// The cursor lands on the first address of that transport, scanning from index 0.
		currentIndex = 0;
		for (; currentIndex <= remoteAddresses.length - 1; currentIndex++) {
			if (remoteAddresses[currentIndex].transport == transport)
				return true;
		}
		// A cursor of -1 makes getCurrentRemoteAddress return null and makes validate throw.
		currentIndex = -1;
		return false;
	}
	
	public final synchronized boolean selectFirstUsable() {
		if (remoteAddresses == null)
			throw new IllegalStateException("TransportInfo: remoteAddresses is null");
		// Scans from index 0, not from the current cursor, and stops at the first address whose
		// transport has an open endpoint.
		currentIndex = 0;
		for (; currentIndex <= remoteAddresses.length - 1; currentIndex++) {
			if (hasUsableListenPoint(remoteAddresses[currentIndex].transport))
				return true;
		}
		currentIndex = -1;
		return false;
	}

	public final int getNextIndex() {
		// Wraps to 0 past the last entry. Example: with length 3, cursor 2 gives 0, and cursor -1
		// also gives 0.
		return (currentIndex + 1) % remoteAddresses.length;
	}

	public Object clone() {
		try {
			// The arrays are copied, but their elements, the payload and transportHint are shared
			// with the source.
			TransportInfo ti = (TransportInfo)super.clone();
			if (remoteAddresses != null) {
				ti.remoteAddresses = new TransportAddress[remoteAddresses.length];
				System.arraycopy(remoteAddresses, 0, ti.remoteAddresses, 0, remoteAddresses.length);
			}
			ti.listenPointsByTransport = new ListenEndpoint[listenPointsByTransport.length];
			System.arraycopy(listenPointsByTransport, 0, ti.listenPointsByTransport, 0, listenPointsByTransport.length);
			return ti;
		}
		catch (CloneNotSupportedException ex) {
			throw new InternalError();
		}
	}

	public final ListenEndpoint getCurrentListenPoint() {
		TransportAddress rAddr = getCurrentRemoteAddress();
		return rAddr == null ? null : getListenPoint(rAddr.transport);
	}
	public final int getCurrentIndex() { return currentIndex; }

	public boolean equals(Object obj) {
		if (obj instanceof TransportInfo) {
			TransportInfo aTI = (TransportInfo)obj;
			// Both objects need a valid cursor and an endpoint for their current transport. The
			// other candidate addresses do not affect equality.
			TransportAddress currentRemoteA = getCurrentRemoteAddress();
			TransportAddress otherRemoteA = aTI.getCurrentRemoteAddress();
			assert currentRemoteA != null && otherRemoteA != null;
			if (currentRemoteA.equals(otherRemoteA)) {
				ListenEndpoint lpA = getListenPoint(currentRemoteA.transport);
				ListenEndpoint lpB = aTI.getListenPoint(otherRemoteA.transport);
				assert lpA != null && lpB != null;
				return lpA.isSameAs(lpB);
			}
		} // if (obj instanceof TransportInfo)
		return false;
	}

	public final ListenEndpoint[] getListenPoints() { return listenPointsByTransport; }

	/** The outbound proxy that this target was resolved through, or null. */
	public final SipUriBuilder getTransportHint() { return transportHint; }

	/** Messages to this target are written in compact form. */
	public final boolean requiresCompactForm() { return compactForm; }

	public int hashCode() {
		TransportAddress currentRemoteA = getCurrentRemoteAddress();
		assert currentRemoteA != null;
		ListenEndpoint lp = getListenPoint(currentRemoteA.transport);
		assert lp != null;
		// Combines the current address with the address of its endpoint, using multiplier 17.
		return currentRemoteA.hashCode() * 17 + lp.address.hashCode();
	}

	public final TransportType getCurrentTransport() {
		TransportAddress rAddr = getCurrentRemoteAddress();
		return rAddr == null ? null : rAddr.transport;
	}

	public final boolean isIpv6() {
		TransportAddress rAddr = getCurrentRemoteAddress();
		// getAddress returns 16 bytes for IPv6 and 4 bytes for IPv4. With no current address, the
		// result is false.
		return rAddr == null ? false : rAddr.address.getAddress().length == 16;
	}

	public final boolean isUdp() {
		return getCurrentTransport() == TransportType.UDP;
	}

	/**
	 * UDP is the only transport treated as datagram-based here.
	 */
	public final boolean isDatagram() { return isUdp(); }

	public final boolean isStreamTransport() {
		TransportType currentTransport = getCurrentTransport();
		return currentTransport == TransportType.TCP || currentTransport == TransportType.TLS;
	}

	//-----------------------------------------------------------------------

	ListenEndpoint[] listenPointsByTransport;
	TransportAddress[] remoteAddresses;
	/**
	 * The cursor can be -1 after a failed selection, or can be set out of range through
	 * setCurrentIndex.
	 */
	int        currentIndex;
	SipUriBuilder transportHint;
	boolean compactForm;
	transient     Object     payload; // raw received message, consumed by UdpParserThread

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("TransportInfo ");
		if (remoteAddresses != null) {
			sb.append("[");
			for (int i = 0; i < remoteAddresses.length; i++) {
				TransportAddress ra = remoteAddresses[i];
				if (i != 0)
					sb.append(' ');
				// The current entry is wrapped in '>' and '<'. Entries without an open endpoint
				// are lower-cased so they stand out.
				if (i == currentIndex)
					sb.append('>');
				String raStr = ra.toString();
				if (!hasUsableListenPoint(ra.transport)) {
					raStr = raStr.toLowerCase();
				}
				sb.append(raStr);
				if (i == currentIndex)
					sb.append('<');

			}
			sb.append(']');
		} else {
			sb.append("remoteAddresses=null");
		}
		sb.append(" lp=[");
		for (int i = 0; i < listenPointsByTransport.length; i++) {
			ListenEndpoint lp = listenPointsByTransport[i];
			if (lp == null)
				continue;
			if (i != 0)
				sb.append(' ');
			sb.append(lp);
		}
		sb.append("]");
		return sb.toString();
	}

}
