/*
 * Recolours the phone number field as the user types and saves the plain number to
 * SBB_PHONE_NUMBER. afterTextChanged rebuilds the text as HTML font spans, then replaces the
 * editable's contents with the parsed result. A leading "+" plus the dialing code gets
 * dialing_code_color, and the rest of the number gets phone_number_color.
 */
package com.oblezo.android.pico.login.sbb;

import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;

import com.oblezo.android.pico.ColorIds;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;

final class PhoneNumberWatcher implements TextWatcher {

	@Override
	public final void afterTextChanged(Editable arg0) {
		new StringBuilder("afterTextChanged : ").append((Object) arg0);
		// The flag guards against re-entry while the text is rewritten below
		if (!activity.termsAccepted) {
			activity.termsAccepted = true;
			// Formatting an opaque color with %X gives eight hex digits, and substring(2) drops
			// the alpha pair, so 0xFF336699 becomes "336699" for the font tag.
			String plusColor = 
				String.format("%X", activity.getResources().getColor(ColorIds.dialing_code_color)).substring(2);
			String restColor = 
				String.format("%X", activity.getResources().getColor(ColorIds.phone_number_color)).substring(2);
			String phoneText;
			if (arg0.toString().startsWith("+" + dialingCode)) {
				phoneText = 
					"<font color='#" + plusColor + "'>" + "+" + dialingCode + "</font>" +
					"<font color='#" + restColor + "'>" +
					arg0.toString().substring(("+" + dialingCode).length()) + "</font>";
				arg0.clear();
				arg0.append(Html.fromHtml(phoneText));
			}
			else {
				phoneText =  
					"<font color='#" + restColor + "'>" + arg0.toString() + "</font>";
				arg0.clear();
				arg0.append(Html.fromHtml(phoneText));
			}
			activity.termsAccepted = false;
			// toString on the rebuilt text drops the spans, so the preference holds only the
			// visible text without colour markup.
			Prefs.setString(PrefKey.SBB_PHONE_NUMBER, arg0.toString());
		}
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {}

	PhoneNumberWatcher(SBBLoginActivity activity, String dialingCode) {
		this.activity = activity;
		this.dialingCode = dialingCode;
	}
	
	private final SBBLoginActivity activity;
	private final String dialingCode;

}
