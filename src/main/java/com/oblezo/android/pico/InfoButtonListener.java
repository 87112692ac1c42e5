/*
 * Toggles the clicked ImageButton's selection and flips hold on the first dialog: a held dialog is
 * resumed and an unheld dialog is put on hold.
 */
package com.oblezo.android.pico;

import android.view.View;
import android.widget.ImageButton;

import com.oblezo.android.engine.PhoneCommands;
import com.oblezo.log.LogUtils;

final class InfoButtonListener implements View.OnClickListener {
	InfoButtonListener(BaseCallActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		try {
			boolean selected = ((ImageButton)v).isSelected();
			((ImageButton)v).setSelected(!selected);
			// toggle hold on the first dialog
			String dialogId = (String) PhoneCommands.getDialogIds().get(0);
			// With no dialogs, get(0) throws and the catch below logs it, but only after the
			// selection has already been toggled.
			PhoneCommands.holdDialog(!PhoneCommands.isOnHold(dialogId), dialogId, null);
		} catch (Throwable e) {
			LogUtils.logErrorException("BaseCallButtonsActivity", "infoButton error", e);
		}
	}
	final BaseCallActivity activity;
}
