/*
 * Accepts TLS connections on one listen point until stopped. Each accepted socket is limited to
 * TLSv1.3 and TLSv1.2, wrapped in a TlsConnection, registered in TlsTransport's connection table
 * and then started. TlsTransport.closeListenPoint ends the loop by setting stopped, closing the
 * server socket and joining this thread. The accept timeout from TlsTransport wakes the loop
 * regularly so it can see the flag.
 */
package com.oblezo.tls;

import com.oblezo.log.LogUtils;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLSocket;

public final class TlsWaitConnectionThread extends Thread {
	
	/**
	 * Volatile so that a flag set by the closing thread is seen by this loop.
	 */
	volatile boolean stopped = false;
	
	TlsListenPoint listenPoint;

	public TlsWaitConnectionThread(TlsListenPoint lp) {
		super("TlsWaitConnectionThread, listen point=" + lp.address.getHostAddress() + ":" + lp.port);
		this.listenPoint = lp;
	}
	
	@Override
	public final void run() {
		if (LogUtils.isLoggable(3))
			LogUtils.logDebug("TlsWaitConnection", getName() + " started");
		while (!stopped) {
			try {
				// wait for connection
				SSLSocket sock = (SSLSocket) listenPoint.serverSocket.accept();
				// Protocols are set before TlsConnection uses the socket, so the handshake is
				// negotiated within this list.
				sock.setEnabledProtocols(enabledProtocols(sock));
				
				TlsConnection conn = new TlsConnection(sock, listenPoint);
				
				// before start
				TlsTransport.getConnections().addConnection(conn.getTransportInfo(), conn);

				conn.start();
				if (LogUtils.isLoggable(3))
					LogUtils.logDebug("TlsConnection", "Incoming tls connection: " + conn);
			} catch (InterruptedIOException e) {
				// do not log anything
			} catch (IOException e) {
				// When stopped is already set, the error comes from the closed server socket and
				// is not logged.
				if (!stopped)
					LogUtils.logErrorException("TlsWaitConnection", getName(), e);
			}
		}
		if (LogUtils.isLoggable(3))
			LogUtils.logDebug("TlsWaitConnection", getName() + " stopped");
	}

	/**
	 * Example: a socket supporting TLSv1, TLSv1.1 and TLSv1.2 gets only TLSv1.2; one supporting
	 * neither listed version gets an empty array.
	 */
	private static String[] enabledProtocols(SSLSocket s) {
		List<String> supported = Arrays.asList(s.getSupportedProtocols());
		List<String> result = new ArrayList<String>();
		for (String p : new String[] { "TLSv1.3", "TLSv1.2" }) {
			if (supported.contains(p))
				result.add(p);
		}
		return result.toArray(new String[result.size()]);
	}

}
