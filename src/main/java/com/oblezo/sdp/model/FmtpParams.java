package com.oblezo.sdp.model;

import java.util.Locale;

/**
 * The OPUS parameters of an fmtp line (RFC 7587), such as "maxplaybackrate=16000; useinbandfec=1".
 * A flag that the line lacks is -1; without maxplaybackrate the rate is 48000.
 */
public class FmtpParams {
	public int maxPlaybackRate = 48000;
	public int cbr = -1;
	public int useInbandFec = -1;
	public int dtx = -1;

	public FmtpParams(String fmtp) {
		if (fmtp == null) {
			return;
		}
		for (String param : fmtp.split("[;\\s]+")) {
			int eq = param.indexOf('=');
			if (eq < 0) {
				continue;
			}
			String name = param.substring(0, eq).trim().toLowerCase(Locale.US);
			int value;
			try {
				value = Integer.parseInt(param.substring(eq + 1).trim());
			} catch (NumberFormatException e) {
				continue;
			}
			if (name.equals("maxplaybackrate")) {
				maxPlaybackRate = value;
			} else if (name.equals("cbr")) {
				cbr = value;
			} else if (name.equals("useinbandfec")) {
				useInbandFec = value;
			} else if (name.equals("usedtx")) {
				dtx = value;
			}
		}
	}
}
