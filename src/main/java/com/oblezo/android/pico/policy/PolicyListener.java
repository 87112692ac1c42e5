/*
 * Callback that gets the country access value each time ACLocationManagerWrapper finishes applying
 * the calling policy, either directly or through UpdateClientStatusTask.
 */
package com.oblezo.android.pico.policy;

public interface PolicyListener {
	void onPolicyChanged(int callingAccess);
}
