/*
 * Handles a click on the audio route button. When Bluetooth is available, it opens a quick-action
 * menu offering headset, speaker and Bluetooth. Otherwise it switches straight between speaker and
 * headset on the shared audio manager.
 */
package com.oblezo.android.pico;

import android.view.View;

import com.oblezo.android.media.AcAudioManager;
import com.oblezo.android.pico.ui.QuickActionMenu;

final class AudioRouteClickListener implements View.OnClickListener {
	AudioRouteClickListener(BaseCallActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		if (AcAudioManager.getInstance().isBluetoothAvailable()) {
			// with bluetooth available, let the user pick the route from a menu
			QuickActionMenu menu = QuickActionMenu.create(this.activity, v);
			// Each chosen item goes to AudioRouteMenuListener, which maps the item id back to a
			// route.
			menu.setListener(new AudioRouteMenuListener(this));
			menu.addItem(BaseCallActivity.MENU_ROUTE_HEADSET, this.activity.getString(R.string.audio_route_headset));
			menu.addItem(BaseCallActivity.MENU_ROUTE_SPEAKER, this.activity.getString(R.string.audio_route_speaker));
			menu.addItem(BaseCallActivity.MENU_ROUTE_BLUETOOTH, this.activity.getString(R.string.audio_route_bluetooth));
			menu.show();
		} else {
			// toggle speaker and headset...
			if (AcAudioManager.getInstance().getCurrentAudioRoute() == AcAudioManager.AudioRoute.SPEAKER) {
				// Only the speaker route switches to headset; any other current route goes to
				// speaker in the else branch.
				AcAudioManager.getInstance().setAudioRoute(AcAudioManager.AudioRoute.HEADSET);
			} else {
				AcAudioManager.getInstance().setAudioRoute(AcAudioManager.AudioRoute.SPEAKER);
			}
		}
	}
	final BaseCallActivity activity;
}
