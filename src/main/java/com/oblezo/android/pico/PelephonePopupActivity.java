/*
 * Shows the Pelephone popup layout with a close button handled by PelephonePopupCloseListener, and
 * clears PelephoneLoginActivity.sessionActive when destroyed.
 */
package com.oblezo.android.pico;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageButton;

import com.oblezo.android.pico.pelephone.PelephoneLoginActivity;

public class PelephonePopupActivity extends Activity {

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(LayoutRes.pelephone_popup);
		ImageButton img = (ImageButton) findViewById(IdRes.popup_close_button);
		img.setOnClickListener(new PelephonePopupCloseListener(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cleared on every destruction, whether the popup was closed by its button or some other
		// way.
		PelephoneLoginActivity.sessionActive = false;
	}

}
