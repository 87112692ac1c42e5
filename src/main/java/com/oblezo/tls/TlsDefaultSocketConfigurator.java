/*
 * Restricts each SSL socket passed to configure to TLSv1.3 and TLSv1.2, keeping only those the
 * socket reports as supported, in that order; if it supports neither, the enabled list becomes
 * empty.
 */
package com.oblezo.tls;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLSocket;

final class TlsDefaultSocketConfigurator implements SocketConfigurator {
	@Override
	public final void configure(SSLSocket s) {
		s.setEnabledProtocols(enabledProtocols(s));
	}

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
