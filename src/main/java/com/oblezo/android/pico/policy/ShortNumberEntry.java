/*
 * Holds one short number, its friendly name and the ShortNumberList that made it.
 */
package com.oblezo.android.pico.policy;

final class ShortNumberEntry {

	ShortNumberEntry(final ShortNumberList shortNumberList) {
		owner = shortNumberList;
	}

	String shortNumber;
	String friendlyName;
	final ShortNumberList owner;
}
