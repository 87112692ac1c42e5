package com.oblezo.android.pico.policy;

import com.oblezo.log.LogUtils;
import com.oblezo.rules.NumberRule;

import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Prefix manipulators in set iteration order. Their patterns use the configured wildcard syntax:
 * '*' stands for any run and '?' for one character; a '*' of the dialled number reaches them as
 * '$', which a pattern names as itself.
 */
public final class PrefixManipulatorList {
	private Vector entries;

	public PrefixManipulatorList(final Set manipulators) {
		entries = new Vector();
		try {
			for (final Iterator i = manipulators.iterator(); i.hasNext();) {
				entries.addElement(i.next());
			}
		} catch (final NullPointerException e) {
			LogUtils.logDebug("PrefixManipulatorList", "prefix manipulator list is null");
		}
	}

	/**
	 * The first manipulator whose pattern matches the whole number strips its length and adds its
	 * prefix; null when none matches.
	 */
	public final String manipulate(final String number) {
		for (int i = 0; i < entries.size(); i++) {
			final NumberRule rule = (NumberRule) entries.elementAt(i);
			final StringBuffer regex = new StringBuffer();
			final String source = rule.getPattern();
			for (int index = 0; index < source.length(); index++) {
				final char current = source.charAt(index);
				if (current == '*') {
					regex.append(".*");
				} else if (current == '?') {
					regex.append(".");
				} else {
					regex.append(Pattern.quote(String.valueOf(current)));
				}
			}
			if (Pattern.matches(regex.toString(), number)) {
				LogUtils.logDebug("PrefixManipulatorList", "number " + number + " matches " + source);
				return rule.getPrefix() + number.substring(rule.getStripLength());
			}
		}
		return null;
	}
}
