/*
 * Maps a chosen item from the audio route menu to the matching route on the shared audio manager,
 * and reports whether the item id was recognised.
 */
package com.oblezo.android.pico;

import com.oblezo.android.media.AcAudioManager;
import com.oblezo.android.pico.ui.QuickActionItem;
import com.oblezo.android.pico.ui.QuickActionListener;

final class AudioRouteMenuListener implements QuickActionListener {
	AudioRouteMenuListener(AudioRouteClickListener activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onItemClicked(QuickActionItem menuItem) {
		boolean handled = false;
		if (menuItem.getId() == BaseCallActivity.MENU_ROUTE_BLUETOOTH) {
			AcAudioManager.getInstance().setAudioRoute(AcAudioManager.AudioRoute.BLUETOOTH);
			handled = true;
		} else if (menuItem.getId() == BaseCallActivity.MENU_ROUTE_SPEAKER) {
			AcAudioManager.getInstance().setAudioRoute(AcAudioManager.AudioRoute.SPEAKER);
			handled = true;
		} else if (menuItem.getId() == BaseCallActivity.MENU_ROUTE_HEADSET) {
			AcAudioManager.getInstance().setAudioRoute(AcAudioManager.AudioRoute.HEADSET);
			handled = true;
		}

		// Only the Bluetooth, speaker and headset ids return true; any other id returns false
		// without touching the route.
		return handled;
	}
	final AudioRouteClickListener activity;
}
