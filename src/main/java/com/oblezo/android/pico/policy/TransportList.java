/*
 * Converts a list of transport names into numeric codes once, in the constructor, and answers
 * whether a given code is among them.
 */
package com.oblezo.android.pico.policy;

import com.oblezo.log.LogUtils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class TransportList {
	public TransportList(final List transports) {

		try {
			// Sized to the list, replacing the field's ten-slot array, and filled with -1 so that
			// slots for unknown names, or past MAX_SIZE, match no transport code. A null list
			// throws here; the error is logged and the field's first array stays.
			transportTypes = new int[transports.size()];
			Arrays.fill(transportTypes, -1);
			//transport types: 0=WIFI, 1=GPRS, 2=THIRD_GENERATION, 3=ASK
			final int GPRS_EDGE = 1;
			final int THIRD_G_LTE = 2;
			final int ANY_OF_THEM = 3;
			final int WIFI = 0;
			int i = 0;
			// Stops after MAX_SIZE names. Example: ["GPRS", "LTE", "WIFI"] gives {1, -1, 0}.
			for (final Iterator iter = transports.iterator(); iter.hasNext() && i < MAX_SIZE; i++) {
				final String transport = (String) iter.next();
				if (transport.equals("WIFI")) {
					transportTypes[i] = WIFI;
				} else if (transport.equals("THIRD_GENERATION")) {
					transportTypes[i] = THIRD_G_LTE;
				} else if (transport.equals("GPRS")) {
					transportTypes[i] = GPRS_EDGE;
				} else if (transport.equals("ASK")) {
					transportTypes[i] = ANY_OF_THEM;
				} else {
					LogUtils.logDebug("TransportList", "transport type " + transport + " is invalid");
				}
			}
		} catch (final NullPointerException e) {
			LogUtils.logDebug("TransportList", "transport list is null");
		} catch (final Exception e) {
			LogUtils.logDebug("TransportList", e.toString());
		}
	}

	private static final int MAX_SIZE = 10;

	public int transportTypes[] = new int[MAX_SIZE];

	/**
	 * Scans every slot, the -1 fillers included, and returns at the first match.
	 */
	public final boolean isTransportInList(final int transportId) {
		LogUtils.logDebug("TransportList", "isTransportInList entered...");
		boolean ret = false;
		for (int i = 0; i < transportTypes.length; i++) {
			if (transportTypes[i] == transportId) {
				LogUtils.logDebug("TransportList", "Transport id " + transportId + " was found");
				ret = true;
				return ret;
			}
		}
		LogUtils.logDebug("TransportList", "transport id " + transportId + " was not found...");
		return ret;
	}
}
