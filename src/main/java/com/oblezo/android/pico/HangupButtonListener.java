/*
 * Ends a call when the hang-up Button is clicked. It toggles the button's selection, marks the
 * activity's call as ended and neither active nor connected, hangs up, and unmutes the ringer.
 */
package com.oblezo.android.pico;

import android.view.View;
import android.widget.Button;

import com.oblezo.android.engine.PhoneCommands;
import com.oblezo.android.infra.Ringer;
import com.oblezo.log.LogUtils;

final class HangupButtonListener implements View.OnClickListener {
	HangupButtonListener(BaseCallActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		boolean selected = ((Button) v).isSelected();
		((Button) v).setSelected(!selected);

		try {
			this.activity.setCallStatus(CallStatus.ENDED);
			this.activity.callActive = false;
			this.activity.callConnected = false;
			// The dialogs are counted before hangUp, so with more than one the button is left
			// unselected while other calls go on.
			if (PhoneCommands.getDialogIds().size() > 1) {
				((Button) v).setSelected(false);
			}
			this.activity.hangUp();
			Ringer.unmuteRinger();
		} catch (Throwable e) {
			// Any Throwable from these steps is logged and kept inside the click handler.
			LogUtils.logErrorException("BaseCallButtonsActivity", "hangup error", e);
		}
	}
	final BaseCallActivity activity;
}
