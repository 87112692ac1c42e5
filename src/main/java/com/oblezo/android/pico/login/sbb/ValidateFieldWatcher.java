package com.oblezo.android.pico.login.sbb;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

/**
 * Keeps a button of the SBB screens (validate, signup) enabled only while its field is not empty.
 */
final class ValidateFieldWatcher implements TextWatcher {

	@Override
	public final void afterTextChanged(Editable arg0) {
		button.setEnabled(!field.getText().toString().equals(""));
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {}

	ValidateFieldWatcher(SBBLoginActivity activity, EditText field, Button button) {
		this.activity = activity;
		this.field = field;
		this.button = button;
	}

	private final SBBLoginActivity activity;
	private final EditText field;
	private final Button button;
}
