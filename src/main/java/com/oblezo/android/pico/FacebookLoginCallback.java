/*
 * Receives the Facebook login result. Cancel and error are only logged, while success shows
 * progress and hands the new access token to NativeContactChecker.
 */
package com.oblezo.android.pico;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.oblezo.android.pico.social.NativeContactChecker;
import com.oblezo.log.LogUtils;

final class FacebookLoginCallback implements FacebookCallback
{
	final FacebookActivity activity;
	
	FacebookLoginCallback(final FacebookActivity anActivity)
	{
		activity = anActivity;
	}
	
	@Override
	public final void onCancel()
	{
		// Login was canceled by user choice.
		LogUtils.logError("FacebookActivity", "facebook login canceled");
	}
	
	@Override
	public final void onError(final FacebookException error)
	{
		// Login failed, report the occurrence.
		LogUtils.logError("FacebookActivity", "facebook login failed error: " + error);
	}
	
	@Override
	public final void onSuccess(final Object login)
	{
		// The callback type is raw, so the result arrives as Object and is cast; any other type
		// would throw ClassCastException.
		LoginResult result = (LoginResult)login;
		// The returned current token is discarded. The token actually used comes from the login
		// result.
		AccessToken.getCurrentAccessToken();
		LogUtils.logDebug("FacebookActivity", "facebook login sucess");
		String token = result.getAccessToken().getToken();
		activity.showProgress();
		NativeContactChecker.getInstance().setToken(token);
	}
}
