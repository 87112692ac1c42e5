/*
 * Shows an options screen with exit, about and help buttons, each shown or hidden by resource
 * flags. The exit button's ExitOptionOneListener receives this activity. yesListener passes the
 * confirmation to ExitConfirmListener and then calls showProgress, while noListener and
 * cancelListener only close this screen. showProgress and hideProgress share progressDialog2, so
 * repeated calls create and cancel at most one dialog at a time.
 */
package com.oblezo.android.pico;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.oblezo.android.engine.xmpp.XmppService;
import com.oblezo.android.engine.xmpp.connection.XmppConnection;
import com.oblezo.android.pico.login.PicoStartTab;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.log.LogUtils;
import com.oblezo.log.ui.DialogHelper;
import com.oblezo.ws.settings.ServerSettings;

public class ExitActivity extends BasePicoActivity {
	/**
	 * Null whenever no exit progress dialog exists. showProgress creates it and hideProgress
	 * cancels it and sets it back to null.
	 */
	private ProgressDialog progressDialog2;

	DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {			
			// The app's shutdown (after the CMMS logout where that feature is on) starts before the
			// progress dialog is shown. An exception from either is only logged.
			try {
				new ExitConfirmListener(ExitActivity.this).onClick(dialog, which);
				showProgress();
			} catch (Exception e) {
				// Catch all exceptions
				LogUtils.logDebug(TAG, "Exception in ExitActivity.yesListener OnClick " + 
						e.toString());
			}
		}
	};

	DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Declining closes only this screen.
			finish();
		}
	};

	DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	};

	/**
	 * Log tag used by yesListener's exception log.
	 */
	static String TAG = "ExitActivity"; 

	/* Clears the stored account data and returns to the login screen. */
	private static void signOut() {
		XmppConnection.getInstance().disconnect();
		XmppService.getInstance().disconnect();
		Prefs.setBoolean(PrefKey.UPC_REMEMBER_ME, false);
		Prefs.setBoolean(PrefKey.UPC_REMEMBER_ME, Prefs.getString(PrefKey.UPC_CUSTOMER_ID), false);
		Prefs.setString(PrefKey.UPC_CUSTOMER_ID, null);
		Prefs.setString(PrefKey.DEVICE_REGISTRATION_ID, null);
		Prefs.setString(PrefKey.UPC_USERNAME, null);
		ServerSettings.getInstance();
		PicoStartTab.shutdownFull(true, true, ServerSettings.getLoginOption(), true, false);
	}

	/* Shows a confirmation dialog that runs the given listener on confirm. */
	void showConfirmDialog(DialogInterface.OnClickListener listener, int titleId, int messageId) {
		// The positive text is paired with the caller's listener. The other listener only
		// dismisses the dialog.
		DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
		String title = getString(titleId);
		String message = getString(messageId);
		String negativeText = getString(ResIds.confirmDialogNegative);
		DialogHelper.showDialog(this, title, message, dismissListener,
				getString(ResIds.confirmDialogPositive), listener, negativeText,
				android.R.drawable.ic_dialog_alert);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.exit);

		final Button exitButton = (Button) findViewById(IdRes.exitButton);
		final Button aboutButton = (Button) findViewById(IdRes.aboutButton);
		final Button helpButton = (Button) findViewById(IdRes.helpButton);

		// The exit button asks the exit question; its confirm exits.
		exitButton.setOnClickListener(new ExitOptionOneListener(this));

		/* The exit button is shown only when enabled for one of the branded builds. */ 
		boolean brandedExitEnabled = FeatureFlags.isResourceTrue(ResIds.brandedExit);
		boolean altBrandedExitEnabled = FeatureFlags.isResourceTrue(ResIds.altBrandedExit);

		// The exit button shows only when the exitButton flag is on and at least one branded flag
		// is on. For example, exitButton on with both branded flags off hides it.
		if (!FeatureFlags.isResourceTrue(ResIds.exitButton) || (!brandedExitEnabled && !altBrandedExitEnabled)) { 
			exitButton.setVisibility(View.GONE);
		}
		else {
			exitButton.setVisibility(View.VISIBLE);
		}

		// The about and help listeners are set whether or not their buttons end up visible.
		aboutButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				startActivity(new Intent(ExitActivity.this, UPCAboutContentActivity.class));

			}
		});

		helpButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				Intent intent = new Intent(ExitActivity.this, HelpContentActivity.class);
				startActivity(intent);
			}
		});

		if (FeatureFlags.isResourceTrue(ResIds.aboutButton)) { 
			aboutButton.setVisibility(View.VISIBLE);
		} else {
			aboutButton.setVisibility(View.GONE);
		}

		if (FeatureFlags.isResourceTrue(ResIds.helpButton)) { 
			helpButton.setVisibility(View.VISIBLE);
		}
		else {
			helpButton.setVisibility(View.GONE);
		}

		displayInformationBar();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/** {@inheritDoc} */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {

		// Back finishes the activity and still passes the key to super, whose result is returned.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final void showProgress()
	{
		// Create progress dialog
		if (progressDialog2 == null)
		{
			// Built only when none exists. Because it is not cancelable, back cannot dismiss it,
			// and it stays until hideProgress.
			progressDialog2 = new ProgressDialog(this);
			progressDialog2.setMessage(getResources().getString(
					ResIds.exitProgressMessage));
			progressDialog2.setTitle(getResources().getString(ResIds.exitProgressTitle));
			progressDialog2.setCancelable(false);

			progressDialog2.show();
		}
	}

	/**
	 * Hides the progress dialog.
	 */
	@Override
	public final void hideProgress()
	{
		// The null check makes repeated calls harmless, and resetting to null lets the next
		// showProgress build a fresh dialog.
		if (progressDialog2 != null)
		{
			progressDialog2.cancel();
			progressDialog2 = null;
		}
	}
}
