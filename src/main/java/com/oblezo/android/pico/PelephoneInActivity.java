/*
 * Shows and changes the IN service state for the stored Pelephone username. onCreate registers
 * this activity as the PelephoneManager listener and requests the client status.
 * onClientStatusResult records whether IN is enabled, checks push registration and country access,
 * then calls updateLayout to render the checkbox, labels and status colour. onRegistrationResult
 * refreshes the layout from the stored preference and restarts the phone thread and login. One
 * progress dialog is shared through showProgress and hideProgress.
 */
package com.oblezo.android.pico;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixlator.android.cmms.model.CallDetails2;
import com.oblezo.android.engine.PhoneCommands;
import com.oblezo.android.infra.AppContext;
import com.oblezo.android.pico.events.EventBus;
import com.oblezo.android.pico.gcm.GcmRegistrar;
import com.oblezo.android.pico.login.ConnectionPolicy;
import com.oblezo.android.pico.login.LoginManager;
import com.oblezo.android.pico.paltel.AlertDialogs;
import com.oblezo.android.pico.pelephone.AccessStateSwitchMap;
import com.oblezo.android.pico.pelephone.PelephoneManager;
import com.oblezo.android.pico.pelephone.PelephoneResult;
import com.oblezo.android.pico.pelephone.SignUpSession;
import com.oblezo.android.pico.policy.ACLocationManagerWrapper;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.log.LogUtils;

public class PelephoneInActivity extends BasePicoActivity implements
		SignUpSession {
	private boolean showOkButton = false;

	/**
	 * Null whenever no progress dialog is showing, which is how showProgress and hideProgress keep
	 * at most one open.
	 */
	private ProgressDialog progressDialog4;
	int requestCode;
	boolean inEnabled = false;

	/**
	 * When needGcm is true, the checkbox is made unclickable and the dial-pad IN button preference
	 * is stored as false. When it is false, the preference is stored as true.
	 */
	private void updateLayout(boolean needGcm) {
		CheckBox chkBoxIn = (CheckBox) findViewById(IdRes.in_checkbox);
		TextView t2 = (TextView) findViewById(IdRes.in_bullet1);
		TextView t3 = (TextView) findViewById(IdRes.in_bullet2);
		TextView t4 = (TextView) findViewById(IdRes.in_description);
		TextView t5 = (TextView) findViewById(IdRes.in_status);
		TextView t6 = (TextView) findViewById(IdRes.in_checkbox_label);
		TextView t7 = (TextView) findViewById(IdRes.in_footer);
		if (BasePicoActivity.isSpecialDevice()) {
			t2.setGravity(8388611);
			t3.setGravity(8388611);
			t4.setGravity(8388611);
			t5.setGravity(8388611);
			t6.setGravity(8388611);
			t7.setGravity(8388611);
		}

		t2.setText("\u2022 "
				+ this.getString(ResIds.in_bullet1));
		t3.setText("\u2022 "
				+ this.getString(ResIds.in_bullet2));

		chkBoxIn.setOnClickListener(new CheckBoxListener(this, needGcm,
				chkBoxIn));
		Prefs.setBoolean(PrefKey.PELEPHONE_IN_DIALPAD_BUTTON_ENABLED,
				!needGcm);

		if (needGcm) {
			chkBoxIn.setClickable(false);
		}

		chkBoxIn.setChecked(this.inEnabled);
		Button OKBut = (Button) findViewById(IdRes.in_ok_button);
		OKBut.setOnClickListener(new OkButtonListener(this));

		if (!showOkButton) {
			OKBut.setVisibility(View.GONE);
		} else {
			OKBut.setVisibility(View.VISIBLE);
		}

		boolean inChecked = this.inEnabled;

		TextView tv = (TextView) findViewById(IdRes.in_checkbox_label);
		TextView tv5 = (TextView) findViewById(IdRes.in_status);

		if (inChecked) {
			tv.setText(this.getString(ResIds.in_enabled_label));
			tv5.setTextColor(Color.parseColor(this
					.getString(ColorRes.in_enabled_color)));
			tv5.setText(this
					.getString(ResIds.in_enabled_status));
		} else {
			tv.setText(this.getString(ResIds.in_disabled_label));
			tv5.setTextColor(Color.parseColor(this
					.getString(ColorRes.in_disabled_color)));
			tv5.setText(this
					.getString(ResIds.in_disabled_status));
		}
	}

	@Override
	public final void onClientStatusResult(int result, int packetId) {
		// Starts true, so access cases 2 and 3 keep the checkbox locked. Only case 1 clears it,
		// and the default case copies whether a registration id is missing.
		boolean needGcm = true;
		hideProgress();

		// A result of -1 is treated as a failed request and only shows the error dialog. Any other
		// value is a status, with 1 meaning enabled.
		if (result != -1) {
			this.inEnabled = (result == 1);

			EventBus.notifyStatusChanged();
			GcmRegistrar.getInstance();
			String devId = GcmRegistrar.getRegistrationId();
			boolean noGcm = devId == null;

			// Without a registration id, GcmRegisterRunnable runs on its own thread and this
			// method goes on without waiting for it.
			if (noGcm) {
				Thread thread = new Thread(new GcmRegisterRunnable(this));
				thread.start();
			}

			this.showProgress();
			// getCountryAccess runs on this thread between showing and hiding the progress dialog.
			// Its result is a 1-based index into AccessStateSwitchMap.values, so access 1 reads
			// element 0.
			int access = ConnectionPolicy.getCountryAccess(true);
			this.hideProgress();

			switch (AccessStateSwitchMap.values[access - 1]) {
			case 1:
				needGcm = false;
				break;
			case 2:
				if (FeatureFlags.isResourceTrue(ResIds.country_check)) {
					this.showErrorDialog(new GsmErrorListener(this));
				}
				break;
			case 3:
				if (FeatureFlags.isResourceTrue(ResIds.country_check)) {
					this.showConfirmDialog(new GsmConfirmListener(this));
				}
				break;
			default:
				needGcm = noGcm;
				break;
			}

			this.updateLayout(needGcm);
		} else {
			AlertDialogs.show(this, new PinCancelListener(this),
					this.getString(ResIds.error_message),
					"");
		}
	}

	@Override
	public final void onSignPopupResult(PelephoneResult result, int packetId) {
	}

	@Override
	public final void onRegistrationResult(PelephoneResult result, int packetId) {
		this.hideProgress();
		if (result == PelephoneResult.SUCCESS) {
			GcmRegistrar.getInstance();
			String devId = GcmRegistrar.getRegistrationId();
			boolean noGcm = devId == null;
			// The enabled flag comes from the stored preference here, not from the result, and
			// needGcm is simply whether a registration id is missing.
			this.inEnabled = Prefs
					.getBoolean(PrefKey.PELEPHONE_IN_ENABLED);
			this.updateLayout(noGcm);
			
			LogUtils.logDebug("PelephoneInActivity", "IN Enabled = " +
					Prefs.getBoolean(PrefKey.PELEPHONE_IN_ENABLED));
			
			// After a successful registration the phone stack restarts: commands are reset, the
			// phone thread is reinitialised with the application context, and login is started.
			PhoneCommands.resetInitialized();
			PhApp.reinitPhoneThread(AppContext
					.getContext());
			LoginManager.startLogin();
			EventBus.notifyStatusChanged();
		} else {
			AlertDialogs.show(this, new PelephoneErrorListener(this),
					this.getString(ResIds.error_message),
					"");
		}

	}

	@Override
	public final void onPopupResult(CallDetails2 result, int packetId) {
	}

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		this.setContentView(LayoutRes.pelephone_in);
		this.showOkButton = getIntent()
				.getBooleanExtra("show_ok_button", false);
		Button OKBut = (Button) findViewById(IdRes.in_ok_button);

		if (!showOkButton) {
			OKBut.setVisibility(View.GONE);
		} else {
			OKBut.setVisibility(View.VISIBLE);
		}

		// The listener is registered before fetchClientStatus, so the reply reaches
		// onClientStatusResult, which hides the progress shown here.
		PelephoneManager.getInstance().setListener(this);
		this.showProgress();
		PelephoneManager.getInstance().fetchClientStatus(
				Prefs.getString(PrefKey.PELEPHONE_USERNAME));
		if (FeatureFlags.isResourceTrue(ResIds.country_check)) {
			ACLocationManagerWrapper.getInstance().refreshLocation();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PelephoneManager.getInstance().setListener((SignUpSession) null);
	}

	@Override
	public final void showProgress() {
		// Repeated calls show a single dialog. Back cannot cancel it, so it stays until
		// hideProgress.
		if (this.progressDialog4 == null) {
			this.progressDialog4 = new ProgressDialog(this);
			this.progressDialog4.setMessage(this.getResources().getString(
					ResIds.progress_message));
			this.progressDialog4.setTitle(this.getResources().getString(
					ResIds.progress_title));
			this.progressDialog4.setCancelable(false);
			this.progressDialog4.show();
		}
	}

	@Override
	public final void hideProgress() {
		// Does nothing when no dialog is showing. Clearing the field lets the next showProgress
		// create a fresh dialog.
		if (this.progressDialog4 != null) {
			this.progressDialog4.cancel();
			this.progressDialog4 = null;
		}
	}
};
