/*
 * Fetches and shows the terms text for the stored Pelephone username. onCreate registers this
 * activity as the PelephoneManager listener, shows a progress dialog and calls fetchPopup. The
 * reply arrives in onPopupResult, which hides the progress and then either fills the terms view or
 * shows an error dialog. The other session callbacks are left empty.
 */
package com.oblezo.android.pico;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixlator.android.cmms.model.CallDetails2;
import com.oblezo.android.pico.paltel.AlertDialogs;
import com.oblezo.android.pico.pelephone.PelephoneManager;
import com.oblezo.android.pico.pelephone.PelephoneResult;
import com.oblezo.android.pico.pelephone.SignUpSession;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;

public class PelephoneTCActivity extends BasePicoActivity implements
		SignUpSession {
	private ProgressDialog progressDialog5;

	@Override
	public final void onClientStatusResult(int result, int packetId) {
	}

	@Override
	public final void onPopupResult(CallDetails2 result, int packetId) {
		this.hideProgress();
		// A null result is the failure case and opens the error dialog with TermsErrorListener.
		// Otherwise its message becomes the terms text and the terms button is hidden.
		if (result != null) {
			String text = result.message;
			TextView t = (TextView) findViewById(IdRes.terms_text);
			t.setText(text);
			if (BasePicoActivity.isSpecialDevice()) {
				t.setGravity(8388611);
			}

			Button MainBut = (Button) findViewById(IdRes.terms_button);
			MainBut.setVisibility(View.GONE);
		} else {
			AlertDialogs.show(this, new TermsErrorListener(this),
					this.getString(ResIds.error_message),
					"");
		}
	}

	@Override
	public final void onRegistrationResult(PelephoneResult result, int packetId) {
	}

	@Override
	public final void onSignPopupResult(PelephoneResult result, int packetId) {
	}

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		this.setContentView(LayoutRes.pelephone_terms);
		PelephoneManager.getInstance().setListener(this);
		this.showProgress();
		PelephoneManager.getInstance().fetchPopup(
				Prefs.getString(PrefKey.PELEPHONE_USERNAME));
	}

	@Override
	public final void showProgress() {
		// A second dialog is never created while the field is non-null; hideProgress resets it.
		if (this.progressDialog5 == null) {
			this.progressDialog5 = new ProgressDialog(this);
			this.progressDialog5.setMessage(this.getResources().getString(
					ResIds.progress_message));
			this.progressDialog5.setTitle(this.getResources().getString(
					ResIds.progress_title));
			this.progressDialog5.setCancelable(false);
			this.progressDialog5.show();
		}
	}

	@Override
	protected void onDestroy() {
		// The listener is cleared and any progress dialog still open is dismissed before the
		// superclass teardown.
		PelephoneManager.getInstance().setListener(null);
		this.hideProgress();
		super.onDestroy();
	}

	@Override
	public final void hideProgress() {
		if (this.progressDialog5 != null) {
			this.progressDialog5.cancel();
			this.progressDialog5 = null;
		}
	}
};
