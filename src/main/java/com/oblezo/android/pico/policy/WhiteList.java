/*
 * Keeps a set of phone numbers, each with a priority flag, built from strings in which a "!!!"
 * marker means priority.
 */
package com.oblezo.android.pico.policy;

import com.oblezo.log.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public final class WhiteList {
	private HashMap entries;

	public WhiteList(final Set whiteList) {
		// Created before the loop, so a null set, whose NullPointerException is only logged,
		// leaves an empty list.
		entries = new HashMap();
		try {
			for (final Iterator iter = whiteList.iterator(); iter.hasNext();) {
				final String entry = (String) iter.next();
				// replace strips every "!!!", not only a leading one. The priority entry always
				// wins: "123" then "!!!123" ends true by overwriting, and "!!!123" then "123"
				// stays true because the plain one is skipped.
				final String number = entry.replace("!!!", "");
				if (entry.startsWith("!!!")) {
					entries.put(number, true);
				} else if (!entries.containsKey(number)) {
					entries.put(number, false);
				}
			}
		} catch (final NullPointerException e) {
			LogUtils.logDebug("WhiteList", "white list is null");
		} catch (final Exception e) {
			LogUtils.logDebug("WhiteList", e.toString());
		}
	}

	public final boolean containsEntry(final String entryNumber) {

		boolean ret = false;
		final Set keys = entries.keySet();
		final Iterator i = keys.iterator();
		while (i.hasNext()) {
			final String number = (String) i.next();
			if (number.equals(entryNumber)) {
				ret = true;
				return ret;
			}
		}
		return ret;
	}

	/**
	 * The number must be in the list: get returns null for an unknown number and unboxing it
	 * throws NullPointerException, so check containsEntry first.
	 */
	public final boolean isPriority(final String entryNumber) {
		final boolean priority = (Boolean) entries.get(entryNumber);
		return priority;
	}
}
