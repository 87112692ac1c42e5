/*
 * Saves the ringtone choice from the activity's adapter to Prefs and then finishes the activity.
 * The adapter's specific-ringtone flag is always stored as a TriState. The sound key that is
 * written depends on useXmpp.
 */
package com.oblezo.android.pico;

import android.view.View;

import com.oblezo.android.pico.settings.TriState;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.android.pico.prefs.TypedPrefKey;

final class RingtoneConfirmClickListener implements View.OnClickListener {

	final RingtoneActivity activity;

	RingtoneConfirmClickListener(RingtoneActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		String ringtoneStrUri = null;
		// Without a selected URI, the string stays null, and null is what gets stored below.
		if (this.activity.ringtoneAdapter.getSelectedUri() != null) {
			ringtoneStrUri = this.activity.ringtoneAdapter.getSelectedUri()
					.toString();
		}
		TriState newState = this.activity.ringtoneAdapter.isSpecificRingtone() ? TriState.TRUE
				: TriState.FALSE;
		Prefs.setTypedEnum(
				TypedPrefKey.USE_SPECIFIC_RINGTONE, newState);
		// The XMPP branch stores the URI even when a specific ringtone is chosen; the
		// SIP_CALL_SOUND key is left unchanged.
		if (this.activity.useXmpp) {
			Prefs.setString(
					PrefKey.XMPP_INCOMING_MESSAGE_SOUND,
					ringtoneStrUri);
		} else if (this.activity.ringtoneAdapter.isSpecificRingtone()) {
			// In SIP mode a specific ringtone is stored as the marker string instead of a URI.
			Prefs.setString(
					PrefKey.SIP_CALL_SOUND,
					"SPECIFIC_RINGTONE");
		} else {
			Prefs.setString(
					PrefKey.SIP_CALL_SOUND,
					ringtoneStrUri);
		}
		this.activity.finish();
	}
}
