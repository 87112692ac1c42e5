/*
 * Tracks Facebook access token changes and reacts only to a logout, seen as a previous token
 * replaced by none. All other token changes are only logged.
 */
package com.oblezo.android.pico;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.oblezo.android.pico.social.NativeContactChecker;
import com.oblezo.log.LogUtils;

final class FacebookTokenChangeListener extends AccessTokenTracker
{
	final FacebookActivity activity;
	
	FacebookTokenChangeListener(final FacebookActivity anActivity)
	{
		activity = anActivity;
	}
	
	@Override
	protected final void onCurrentAccessTokenChanged(final AccessToken oldToken, final AccessToken newToken)
	{
		LogUtils.logDebug("FacebookActivity", "onCurrentAccessTokenChanged()");
		
		if ((oldToken != null) && (newToken == null))
		{
			LogUtils.logDebug("FacebookActivity", "fcabook logged out");
			// While a login is pending, no progress or disconnect is started. The activity's
			// logged-out handler runs in either case.
			if (!activity.loginPending)
			{
				activity.showProgress();
				NativeContactChecker.getInstance().disconnect();
			}
			FacebookActivity.onFacebookLoggedOut(activity);
		}
	}
}
