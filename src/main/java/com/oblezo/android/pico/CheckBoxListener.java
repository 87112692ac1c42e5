package com.oblezo.android.pico;

import android.view.View;
import android.widget.CheckBox;

import com.oblezo.android.pico.pelephone.PelephoneManager;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;

/**
 * The IN checkbox: a click asks the server to set the client status to 1 (IN enabled) or 0, and
 * the answer comes back through onRegistrationResult. Without push registration it changes
 * nothing.
 */
final class CheckBoxListener implements View.OnClickListener {
	final PelephoneInActivity activity;
	final boolean needGcm;
	final CheckBox checkBox;

	CheckBoxListener(PelephoneInActivity activity, boolean needGcm, CheckBox checkBox) {
		this.activity = activity;
		this.needGcm = needGcm;
		this.checkBox = checkBox;
	}

	@Override
	public final void onClick(View v) {
		if (needGcm) {
			checkBox.setChecked(activity.inEnabled);
			return;
		}
		activity.showProgress();
		PelephoneManager.getInstance().fetchPopupWithCode(Prefs.getString(PrefKey.PELEPHONE_USERNAME),
				checkBox.isChecked() ? 1 : 0);
	}
}
