/*
 * Runs on the settings handler's thread and refreshes the Facebook row of the settings activity.
 */
package com.oblezo.android.pico;

final class FacebookLoginRunnable implements Runnable {
	final FacebookLoginCallback2 parent;

	FacebookLoginRunnable(FacebookLoginCallback2 facebookLoginCallback2) {
		parent = facebookLoginCallback2;
	}

	@Override
	public final void run() {
		parent.parent.activity.updateFacebookRow();
	}
}
