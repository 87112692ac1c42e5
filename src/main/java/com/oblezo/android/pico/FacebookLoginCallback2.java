/*
 * When the Facebook login completes, posts FacebookLoginRunnable to the settings activity's
 * handler if there is one.
 */
package com.oblezo.android.pico;

final class FacebookLoginCallback2 implements VoidCallback {
	final FacebookLoginClickListener parent;

	FacebookLoginCallback2(FacebookLoginClickListener facebookLoginClickListener) {
		parent = facebookLoginClickListener;
	}

	@Override
	public final void onComplete() {
		// A null handler skips the UI refresh without an error.
		if (parent.activity.handler != null) {
			parent.activity.handler
					.post(new FacebookLoginRunnable(this));
		}
	}
}
