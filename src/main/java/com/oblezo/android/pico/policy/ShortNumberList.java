/*
 * Builds a list of short numbers with friendly names and looks a friendly name up by its number.
 * Each element of the input set is either a map with "sn" and "fn" keys or a BShortNumber.
 * Failures while building are logged, not thrown, so the list may be partial or absent.
 */
package com.oblezo.android.pico.policy;

import com.oblezo.log.LogUtils;
import com.oblezo.ws.hostlynx.services.distribution.client.base.BShortNumber;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public final class ShortNumberList {

	private Vector entries;

	/**
	 * A null set throws at iterator() before entries is created, so entries stays null and
	 * getFriendlyName returns null for every number. A failing element, such as a map without
	 * "sn", whose missing value throws on toString, ends the loop and keeps the entries added
	 * before it.
	 */
	@SuppressWarnings("unchecked")
	public ShortNumberList(final Set shortNumbersList) {
		try {
			final Iterator i = shortNumbersList.iterator();
			entries = new Vector();

			while (i.hasNext()) {
				final Object object = i.next();
				BShortNumber shortnumber = new BShortNumber();

				if (object instanceof HashMap) {
					final HashMap map = (HashMap) object;
					final String shortNumber = map.get("sn").toString();
					final String friendlyName = map.get("fn").toString();
					shortnumber.setSn(shortNumber);
					shortnumber.setFn(friendlyName);
				} else {
					shortnumber = (BShortNumber) object;
				}

				final ShortNumberEntry newEntry = new ShortNumberEntry(this);
				newEntry.shortNumber = shortnumber.getSn();
				newEntry.friendlyName = shortnumber.getFn();
				entries.addElement(newEntry);
			}
		} catch (final NullPointerException e) {
			LogUtils.logDebug("ShortNumberManipulation", "short number list is null");
			LogUtils.logDebug("ShortNumberManipulation", "short number list is null");
		} catch (final Exception e) {
			LogUtils.logDebug("ShortNumberManipulation", e.toString());
			LogUtils.logDebug("ShortNumberManipulation", e.toString());
		}
	}

	/**
	 * Searches in the set's iteration order, and the first entry whose number equals the argument
	 * wins. The result is null when nothing matches or when the list was never built.
	 */
	public final String getFriendlyName(final String shortNumber) {
		if (entries != null) {
			for (int i = 0; i < entries.size(); i++) {

				final ShortNumberEntry found = (ShortNumberEntry) entries.elementAt(i);
				if (found.shortNumber.equals(shortNumber)) {
					LogUtils.logDebug("ShortNumberManipulation", "short number " + shortNumber + " found in list");
					return found.friendlyName;
				}
			}
			LogUtils.logDebug("ShortNumberManipulation", "short number " + shortNumber + " not found in white list");
			return null;
		}
		return null;
	}
}
