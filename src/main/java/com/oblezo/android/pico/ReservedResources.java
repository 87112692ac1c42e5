/*
 * Declares an empty final class whose only member is a public no-argument constructor.
 */
package com.oblezo.android.pico;

public final class ReservedResources {

	public ReservedResources() {
	}
}
