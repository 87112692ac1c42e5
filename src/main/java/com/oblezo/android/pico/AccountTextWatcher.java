/*
 * Strips every string in the activity's prefixes list out of the edited text after each change, by
 * rewriting the whole Editable in place.
 */
package com.oblezo.android.pico;

import android.text.Editable;
import android.text.TextWatcher;

final class AccountTextWatcher implements TextWatcher {
	AccountTextWatcher(AccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void afterTextChanged(Editable s) {
		// The text is read again for each prefix, so later prefixes see what earlier ones removed.
		// Example: with prefix "sip:", "sip:bob" becomes "bob".
		for (String prefix : activity.prefixes) {
			String str = s.toString();

			// if the string contains a prefix, remove it
			if (str.contains(prefix)) {
				String t = str.replace(prefix, "");
				s.replace(0, s.toString().length(), t);
			}
		}
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	final AccountActivity activity;
}
