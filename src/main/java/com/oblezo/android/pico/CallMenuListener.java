/*
 * Carries out the in-call quick-action menu: add a call, hold all calls, leave a conference, or
 * transfer. With one dialog, transfer starts a new call; with two, it joins them through an
 * attended transfer.
 */
package com.oblezo.android.pico;

import com.oblezo.android.engine.PhoneCommands;
import com.oblezo.android.pico.ui.QuickActionItem;
import com.oblezo.android.pico.ui.QuickActionListener;

import java.util.List;

final class CallMenuListener implements QuickActionListener {
	CallMenuListener(BaseCallActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onItemClicked(QuickActionItem menuItem) {
		if (menuItem.getId() == BaseCallActivity.MENU_ADD_CALL) {
			BaseCallActivity.startAdditionalCall(this.activity);
		} else if (menuItem.getId() == BaseCallActivity.MENU_HOLD_ALL) {
			PhoneCommands.suspendAll();
			// The buttons are redrawn right away so that they show the held state.
			this.activity.updateCallButtons();
		} else if (menuItem.getId() == BaseCallActivity.MENU_LEAVE_CONFERENCE) {
			// Uses the first dialog id, so the dialog list must not be empty here.
			PhoneCommands.removeFromConferences((String)PhoneCommands.getDialogIds().get(0));
		} else if (menuItem.getId() == BaseCallActivity.MENU_TRANSFER) {
			if (PhoneCommands.getDialogIds().size() == 1) {
				// With a single dialog, the active dialog is stored in currentDialogId before the
				// second call is started.
				PhoneCommands.currentDialogId = PhoneCommands.getActiveDialogId();
				BaseCallActivity.startAdditionalCall(this.activity);
			} else {
				List dialogs = PhoneCommands.getDialogIds();
				String dialog1 = (String)dialogs.get(0);
				String dialog2 = (String)dialogs.get(1);
				// With two or more dialogs, only the first two are used, and the active one is
				// always passed first. Example: if dialog2 is active, the call is
				// attendedTransfer(dialog2, dialog1).
				String active = PhoneCommands.getActiveDialogId();
				if (dialog1.equals(active)) {
					PhoneCommands.attendedTransfer(dialog1, dialog2);
				} else {
					PhoneCommands.attendedTransfer(dialog2, dialog1);
				}
			}

		}

		// Returns false for every item, including those it has just handled.
		return false;
	}
	final BaseCallActivity activity;
}
