/*
 * Disconnect button handler. It shows the disconnect message in a dialog and, without waiting for
 * the user, tells NativeContactChecker to disconnect.
 */
package com.oblezo.android.pico;

import android.view.View;

import com.oblezo.android.pico.social.NativeContactChecker;
import com.oblezo.log.ui.DialogHelper;

final class FacebookDisconnectClickListener implements View.OnClickListener
{
	final FacebookActivity activity;
	
	FacebookDisconnectClickListener(final FacebookActivity anActivity)
	{
		activity = anActivity;
	}
	
	@Override
	public final void onClick(final View v)
	{
		DialogHelper.show(activity, activity.getString(ResourceIds.FACEBOOK_DISCONNECT_MESSAGE));
		NativeContactChecker.getInstance().disconnect();
	}
}
