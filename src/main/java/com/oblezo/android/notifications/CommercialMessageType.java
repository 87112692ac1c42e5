/*
 * Commercial message kinds; the receiver treats BEZEQ specially and the others alike.
 */
package com.oblezo.android.notifications;

public enum CommercialMessageType {
	BEZEQ, GVT, OTHER;

	private CommercialMessageType() {
	}
}
