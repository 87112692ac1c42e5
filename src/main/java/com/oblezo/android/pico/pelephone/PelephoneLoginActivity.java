/*
 * Drives the sign-up and login screens by swapping layouts with setContentView and reacting to
 * results from the LoginHandler and PelephoneManager singletons, with itself registered as
 * listener of both. Startup loads strings, then either logs in with the saved username or walks a
 * new user through the welcome, landline and mobile screens to credential validation. A successful
 * validation fetches a popup that must be accepted or signed; saveLoginState then records the
 * login and logs in, and a successful login runs handleLoginState, which picks a path from the
 * country access state. Failures go to showError with a callback object, such as
 * CmmsLoginCallback, whose confirm retries the step.
 */
package com.oblezo.android.pico.pelephone;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlator.android.cmms.model.CallDetails2;
import com.oblezo.android.infra.AppContext;
import com.oblezo.android.notifications.NotificationUtils;
import com.oblezo.android.pico.ArrayResources;
import com.oblezo.android.pico.BasePicoActivity;
import com.oblezo.android.pico.ColorIds;
import com.oblezo.android.pico.DrawableIds;
import com.oblezo.android.pico.FeatureFlags;
import com.oblezo.android.pico.LayoutIds2;
import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.ViewIds;
import com.oblezo.android.pico.gcm.GcmRegistrar;
import com.oblezo.android.pico.login.BaseCmmsLoginActivity;
import com.oblezo.android.pico.login.ConnectionPolicy;
import com.oblezo.android.pico.login.LoginErrorCode;
import com.oblezo.android.pico.paltel.LoginListener;
import com.oblezo.android.pico.paltel.LoginResult;
import com.oblezo.android.pico.paltel.LoginHandler;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.android.pico.util.KeyboardUtils;
import com.oblezo.log.ui.DialogHelper;

public class PelephoneLoginActivity extends BaseCmmsLoginActivity implements LoginListener, SignUpSession {

	public static boolean sessionActive = false;
	/**
	 * Account name passed to every PelephoneManager call; taken from PELEPHONE_USERNAME after
	 * strings load for a logged-in user, or from the validation result in onValidateResult.
	 */
	String username;
	/**
	 * Set from each successful client status: true when that status was 1.
	 */
	boolean portalFlag;
	/**
	 * Sent with validateCredentials; the mobile screen sets it to SMS before each request.
	 */
	String verificationMethod = "SMS";
	/**
	 * Consecutive failed string loads, compared with languageCount in onLanguageLoaded and reset
	 * to 0 on success or when the error is shown.
	 */
	private int failureCount = 0;
	/**
	 * Reset to maxRetries at every entry into validation. onValidateResult shows the remote-number
	 * dialog only when this equals 0; on any other value it decrements and retries.
	 */
	int retryCount = maxRetries;
	private static final int maxRetries = 4;
	/**
	 * Set to 2 before each fetchPopupWithCode call and passed as its popup code.
	 */
	int loginType;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1201 is handled: the loading layout comes back and the login state is
		// evaluated again; other results are ignored.
		if (requestCode == 1201) {
			setContentView(LayoutIds2.loading_screen);
			handleLoginState();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With the feature flag off, nothing beyond the base setup runs and no listener is
		// registered.
		if (FeatureFlags.isResourceTrue(StringIds.feature_pelephone_login)) {
			
			NotificationUtils.getInstance();
			NotificationUtils.showLoginStateNotification(false);
			
			setContentView(LayoutIds2.loading_screen);
			
			// Clears the saved validation inputs so an earlier run's landline does not prefill the
			// landline screen.
			Prefs.setString(PrefKey.PALTEL_VALIDATE_LANDLINE, "");
			Prefs.setString(PrefKey.PALTEL_VALIDATE_MOBILE, "");
			Prefs.setString(PrefKey.PALTEL_VALIDATE_EMAIL, "");
			Prefs.setString(PrefKey.PALTEL_VALIDATE_PASSKEY, "");
			
			showProgress();
			showCmmsDialog(this, false);
			// Both singletons report to this activity. Later steps register it again because
			// handleOfflineLogin and onPushTokenResult drop the PelephoneManager listener. Strings
			// are requested only when refreshStatusIcon() returns false, and their result arrives
			// in onLanguageLoaded.
			LoginHandler.getInstance().setListener(this);
			PelephoneManager.getInstance().setListener(this);
			// start language load
			if (!refreshStatusIcon())
			LoginHandler.getInstance().retrieveStrings();
			
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		KeyboardUtils.hideKeyboard(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back while logged in cancels the login notification and kills the process, so
			// nothing after it runs.
			if (Prefs.getBoolean(PrefKey.CMMS_LOGGED_IN)) {				
				NotificationUtils.getInstance();
				NotificationUtils.cancelLoginStateNotification();
				Process.killProcess(Process.myPid());
			} 
			else {
				// Back on the mobile screen, flagged by PALTEL_SIGNUP_SCREEN, returns to the
				// landline step and consumes the key instead of leaving the activity.
				if (Prefs.getBoolean(PrefKey.PALTEL_SIGNUP_SCREEN)) { 
					//signup "screen state" exit
					Prefs.setBoolean(PrefKey.PALTEL_SIGNUP_SCREEN, false);
					showLandlineValidation();
					return true;
				}
			}
		}
		
		// Every other key, and back before login outside the mobile screen, cancels the
		// notification and falls through to default handling.
		NotificationUtils.getInstance();
		NotificationUtils.cancelLoginStateNotification();
		
		return super.onKeyDown(keyCode, event);
	};
	
	/**
	 * Shows the terms layout in one of two modes. With isRead true the checkbox is locked and Next
	 * reopens the screen editable, keeping the current check state. With isRead false, Next
	 * continues only when the box is checked. onClientStatusResult opens it editable and
	 * pre-checked.
	 */
	private void showTermsScreen(boolean isRead, boolean isAccepted) {
		hideProgress();
		setContentView(LayoutIds2.terms_screen);
		final TextView bulletLine1 = (TextView) findViewById(ViewIds.terms_bullet_first);
		final TextView bulletLine2 = (TextView) findViewById(ViewIds.terms_bullet_second);
		final TextView statusLine1 = (TextView) findViewById(ViewIds.terms_text);
		final TextView statusLine2 = (TextView) findViewById(ViewIds.terms_status_text);
		final TextView statusHeader = (TextView) findViewById(ViewIds.terms_status_header);
		final TextView statusLine3 = (TextView) findViewById(ViewIds.info_text_first);

		if (BasePicoActivity.isSpecialDevice()) {
			bulletLine1.setGravity(Gravity.START);
			bulletLine2.setGravity(Gravity.START);
			statusLine1.setGravity(Gravity.START);
			statusLine2.setGravity(Gravity.START);
			statusHeader.setGravity(Gravity.START);
			statusLine3.setGravity(Gravity.START);
		}

		StringBuilder strBuild = new StringBuilder();
		strBuild.append("\u2022 ").append(getString(StringIds.terms_bullet_first));
		bulletLine1.setText(strBuild.toString());

		strBuild = new StringBuilder();
		strBuild.append("\u2022 ").append(getString(StringIds.terms_bullet_second));
		bulletLine2.setText(strBuild.toString());

		final CheckBox acceptBox = (CheckBox) findViewById(ViewIds.terms_accept_checkbox);
		// Keeps the status header and text in step with the checkbox.
		acceptBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				applyStatusText(isChecked);
			}
		});
		Button nextButton = (Button) findViewById(ViewIds.terms_next_button);
		nextButton.setVisibility(View.VISIBLE);
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isRead) {
					showTermsScreen(false, acceptBox.isChecked());
				} else {
					if (acceptBox.isChecked()) {
						// Accepting clears the back-key flag, registers both listeners again and
						// resets retries before moving on to the push-token sync.
						Prefs.setBoolean(PrefKey.PALTEL_SIGNUP_SCREEN, false);
						showProgress();

						LoginHandler.getInstance().setListener(PelephoneLoginActivity.this);
						PelephoneManager.getInstance().setListener(PelephoneLoginActivity.this);

						//reset retry count to default
						retryCount = maxRetries;
						handleOfflineLogin();
					} else {
						applyStatusText(false);
					}
				}
			}
		});

		// setChecked fires the change listener only when the state changes, so the applyStatusText
		// call below is needed to set the text for the initial state either way.
		if (!isRead) {
			acceptBox.setChecked(isAccepted);
		} else {
			acceptBox.setClickable(false);
		}

		applyStatusText(isAccepted);
	}
	
	/**
	 * The colors come from string resources parsed by Color.parseColor, which throws
	 * IllegalArgumentException on a string it cannot read as a color.
	 */
	private void applyStatusText(boolean isAccepted) {
		TextView statusHeader = (TextView) findViewById(ViewIds.terms_status_header);
		final TextView statusLine2 = (TextView) findViewById(ViewIds.terms_status_text);

		if (isAccepted) {
			statusHeader.setText(getString(StringIds.terms_accepted_header));
			statusLine2.setTextColor(Color.parseColor(getString(ColorIds.accepted_text_color)));
			statusLine2.setText(getString(StringIds.terms_accepted_status));
		} else {
			statusHeader.setText(getString(StringIds.terms_not_accepted_header));
			statusLine2.setTextColor(Color.parseColor(getString(ColorIds.not_accepted_text_color)));
			statusLine2.setText(getString(StringIds.terms_not_accepted_status));
		}
	}
	
	/**
	 * Final login step: registers for push, stores the current registration id (null is stored as
	 * an empty string) and compares it with the token saved in onPushTokenResult. A changed id is
	 * sent through updatePushToken, and finishing waits for onPushTokenResult. An unchanged one
	 * finishes here.
	 */
	final void handleOfflineLogin() {
		GcmRegistrar.register();
		String gcmProperty = GcmRegistrar.getRegistrationId();

		if (gcmProperty == null) {
			gcmProperty = "";
		}

		Prefs.setString(PrefKey.DEVICE_REGISTRATION_ID, gcmProperty);

		String newPushToken = Prefs.getString(PrefKey.PALTEL_PUSH_TOKEN);
		if (!gcmProperty.equals(newPushToken)) {
			LoginHandler.getInstance().updatePushToken(gcmProperty);
		} else {
			hideProgress();

			// Dropping the listener keeps later PelephoneManager results from calling into this
			// activity after clearStatusIcon.
			PelephoneManager.getInstance().setListener(null);
			clearStatusIcon();
		}
	}
	
	/**
	 * Persists the remember-me and logged-in flags with the current username, then logs in; after
	 * a restart onLanguageLoaded uses these to skip the sign-up screens and log in directly.
	 */
	private void saveLoginState() {
		Prefs.setBoolean(PrefKey.UPC_REMEMBER_ME, true);
		Prefs.setBoolean(PrefKey.CMMS_LOGGED_IN, true);
		Prefs.setString(PrefKey.PELEPHONE_USERNAME, username);
		LoginHandler.getInstance().login();
	}
	
	/**
	 * Entry screen for a user who is not logged in, also reached from StartScreenCallback; Next
	 * leads to the landline step.
	 */
	final void showWelcome() {
		hideProgress();
		setContentView(LayoutIds2.welcome_screen);

		Button nextButton = (Button) findViewById(ViewIds.welcome_next_button);

		if (BasePicoActivity.isSpecialDevice()) {
			((TextView) findViewById(ViewIds.info_text_first)).setGravity(Gravity.START);
			((TextView) findViewById(ViewIds.info_text_second)).setGravity(Gravity.START);
			((TextView) findViewById(ViewIds.info_text_third)).setGravity(Gravity.START);
			((TextView) findViewById(ViewIds.info_text_fourth)).setGravity(Gravity.START);
			((TextView) findViewById(ViewIds.info_text_fifth)).setGravity(Gravity.START);
		}

		nextButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showLandlineValidation();
			}
		});
	}
	
	/**
	 * Appends the username to the confirmation text and shows it through showWebPage, with
	 * SignupConfirmListener and SignupCancelListener bound to this activity.
	 */
	private void showSignupDialog() {
		hideProgress();
		clearStatusIcon();
		String message = getString(StringIds.signup_confirm_message) + username;
		SignupConfirmListener confirmListener = new SignupConfirmListener(this);
		showWebPage(message, null, null, DrawableIds.dialog_button_first, null, null, DrawableIds.dialog_button_second,
				null, null, -1, confirmListener, new SignupCancelListener(this), true);
	}
	
	/**
	 * Every return to this step restores the full retry budget and sets UPC_T_AND_C. The input is
	 * prefilled from PALTEL_VALIDATE_LANDLINE, so going back keeps what was typed.
	 */
	final void showLandlineValidation() {
		retryCount = maxRetries;
		Prefs.setBoolean(PrefKey.UPC_T_AND_C, true);
		hideProgress();
		setContentView(LayoutIds2.landline_screen);

		clearStatusIcon();

		LinearLayout progressContainer = (LinearLayout) findViewById(ViewIds.landline_progress_layout);
		progressContainer.setVisibility(View.INVISIBLE);

		LinearLayout linearTablet = (LinearLayout) findViewById(ViewIds.tablet_layout);
		linearTablet.setVisibility(android.view.View.GONE);

		final EditText inputLandline = (EditText) findViewById(ViewIds.landline_input);
		inputLandline.setText(Prefs.getString(PrefKey.PALTEL_VALIDATE_LANDLINE));
		inputLandline.requestFocus();

		final Button nextButton = (Button) findViewById(ViewIds.landline_next_button);
		nextButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Blank or whitespace-only input is ignored; a non-empty value is saved to prefs,
				// where the mobile step reads it back.
				String landlineField = inputLandline.getText().toString().trim();
				if (!landlineField.equals("")) {
					Prefs.setString(PrefKey.PALTEL_VALIDATE_LANDLINE, landlineField);
					showMobileSignup();
				}
			}
		});
	}
	
	final void showMobileSignup() {
		// This flag makes the back key return to the landline step; Cancel, accepting the terms
		// and the back handler all clear it.
		Prefs.setBoolean(PrefKey.PALTEL_SIGNUP_SCREEN, true);
		hideProgress();
		// Pans the window instead of resizing it, so the keyboard shown below does not squeeze the
		// layout.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(LayoutIds2.mobile_screen);
		clearStatusIcon();

		Button nextButton = (Button) findViewById(ViewIds.mobile_next_button);
		final EditText inputMobile = (EditText) findViewById(ViewIds.mobile_input);
		
		String prefillMobile = KeyboardUtils.pickFromArray(AppContext.getInstance().getResources().getStringArray(ArrayResources.mobile_prefill_values), 
				AppContext.getInstance().getResources().getString(StringIds.mobile_prefill_default));
		if (prefillMobile!=null && !prefillMobile.equals("")) {
			inputMobile.setText(prefillMobile);
		}
		
		KeyboardUtils.showKeyboard(this,inputMobile);

		nextButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Blank input is ignored. Both listeners are registered again because an earlier
				// pass may have dropped the PelephoneManager one, and the activity handles the
				// outcome in onValidateResult.
				String mobileField = inputMobile.getText().toString().trim();
				if (!mobileField.equals("")) {
					String landlineField = Prefs.getString(PrefKey.PALTEL_VALIDATE_LANDLINE);
					LoginHandler.getInstance().setListener(PelephoneLoginActivity.this);
					PelephoneManager.getInstance().setListener(PelephoneLoginActivity.this);
					showProgress();
					verificationMethod = "SMS";
					LoginHandler.getInstance().validateCredentials(landlineField, mobileField, null, null, null, null, verificationMethod);
				}

			}
		});

		Button cancelButton = (Button) findViewById(ViewIds.mobile_cancel_button);

		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Prefs.setBoolean(PrefKey.PALTEL_SIGNUP_SCREEN, false);
				showLandlineValidation();
			}
		});
	}
	
	/**
	 * Chooses the next step from ConnectionPolicy.getCountryAccess. The value is mapped through
	 * AccessStateSwitchMap.values to case 1, 2 or 3; any other mapped value leaves the current
	 * screen with progress hidden.
	 */
	private void handleLoginState() {
		showProgress();

		int connectionState = ConnectionPolicy.getCountryAccess(true);

		hideProgress();

		// getCountryAccess must return at least 1 and no more than the table length; 0 would index
		// -1 and throw ArrayIndexOutOfBoundsException.
		switch (AccessStateSwitchMap.values[connectionState - 1]) {
			case 1: {
				GcmRegistrar.register();
				String gcmProperty = GcmRegistrar.getRegistrationId();

				// The flow fetches the client status only when a registration id exists, with the
				// answer in onClientStatusResult; otherwise a retry screen is shown.
				if (gcmProperty != null) {
					showProgress();
					PelephoneManager.getInstance().fetchClientStatus(username);
				}
				else {
					//show error screen for push token
					
					hideProgress();
					setContentView(LayoutIds2.push_error_screen);

					GcmRegistrar.register();
					GcmRegistrar.setStatusMessage(getString(StringIds.push_token_status));

					Button retryButton = (Button) findViewById(ViewIds.push_retry_button);
					retryButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
							// The retry button restores the retry budget but re-enters
							// handleLoginState only once an id exists; while the id is still null,
							// a tap only asks GcmRegistrar to register again.
							retryCount = maxRetries;
							
							//get new code from google
							GcmRegistrar.register();
							String gcmProperty = GcmRegistrar.getRegistrationId();
							
							if (gcmProperty!=null) {
								showProgress();
								PelephoneLoginActivity.this.handleLoginState();
							}
						}
					});
				}
				break;
			}
			case 2:
				// In the home country the offline screen asks for acceptance before
				// handleOfflineLogin runs. Elsewhere a prompt is shown or, with the prompt feature
				// off, the popup is fetched with login type 2.
				if (ConnectionPolicy.isHomeCountry()) {
					hideProgress();
					setContentView(LayoutIds2.offline_screen);

					if (BasePicoActivity.isSpecialDevice()) {
						((TextView) findViewById(ViewIds.offline_text_first)).setGravity(Gravity.START);
						((TextView) findViewById(ViewIds.offline_text_second)).setGravity(Gravity.START);
					}

					Button acceptButton = (Button) findViewById(ViewIds.offline_accept_button);
					acceptButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							handleOfflineLogin();
						}
					});
				} else {
					if (FeatureFlags.isResourceTrue(StringIds.feature_connection_prompt)) {
						hideProgress();
						showOfflinePrompt(new OfflinePromptCallback(this));
					} else {
						loginType = 2;
						showProgress();
						PelephoneManager.getInstance().fetchPopupWithCode(username, loginType);
					}
				}
				break;
			case 3:
				// Same choice as outside the home country in case 2, but using the network prompt.
				if (FeatureFlags.isResourceTrue(StringIds.feature_connection_prompt)) {
					hideProgress();
					showNetworkPrompt(new OfflinePromptCallback(this));
				} else {
					loginType = 2;
					showProgress();
					PelephoneManager.getInstance().fetchPopupWithCode(username, loginType);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public final void onClientStatusResult(int status, int errorCode) {
		if (status != -1) {
			portalFlag = status == 1;

			switch (status) {
			case 8:
				showTermsScreen(false, true);
				break;
			default:
				handleOfflineLogin();
				break;
			}
		} else {
			showError(LoginErrorCode.CLIENT_STATUS, new ClientStatusCallback(this), errorCode);

		}

	}

	@Override
	public final void onPopupResult(CallDetails2 popup, int errorCode) {
		if (popup != null) {
			if (!popup.accepted) {
				String message = popup.message;
				hideProgress();
				setContentView(LayoutIds2.popup_screen);
				TextView popupText = (TextView) findViewById(ViewIds.popup_text);
				popupText.setText(message);

				if (BasePicoActivity.isSpecialDevice()) {
					popupText.setGravity(Gravity.START);
				}

				Button okButton = (Button) findViewById(ViewIds.popup_ok_button);
				okButton.setVisibility(View.VISIBLE);
				okButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showProgress();
						PelephoneManager.getInstance().signPopup(username);
					}
				});
			} else {
				saveLoginState();
			}
		} else {
			showError(LoginErrorCode.POPUP, new PhoneVerifyCallback(this), errorCode);
		}
	}

	@Override
	public final void onLanguageLoaded(LoginResult loginResult) {
		if (loginResult == LoginResult.SUCCESS) {
			failureCount = 0;
			if (Prefs.getBoolean(PrefKey.CMMS_LOGGED_IN)) {
				username = Prefs.getString(PrefKey.PELEPHONE_USERNAME);
				LoginHandler.getInstance().login();
			} else {
				showWelcome();
			}
		} else {
			failureCount++;
			if (failureCount == languageCount) {
				failureCount = 0;
				showError(LoginErrorCode.LANGUAGE, new RetryLoginCallback(this), -1);
			} else {
				LoginHandler.getInstance().retrieveStrings();
			}
		}
	}

	@Override
	public final void onResendCodeResult(LoginResult loginResult, int errorCode) {
		if (loginResult == LoginResult.SUCCESS) {
			showMobileSignup();
		} else {

			showError(LoginErrorCode.VALIDATION, new SetStatusCallback(this), errorCode);
		}
	}

	@Override
	public final void onSignupResult(LoginResult loginResult, int errorCode, boolean maxSignups, String signupType) {
		boolean showError = true;
		if (maxSignups) {
			showError = false;
			hideProgress();
			final String ok = getString(StringIds.max_signups_ok);
			final String call = getString(StringIds.max_signups_call);

			// The call button opens the dialer with a fixed number; a device with no dialer raises
			// ActivityNotFoundException, which is ignored.
			DialogInterface.OnClickListener callListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {					
					Uri number2 = Uri.parse("tel:5550100");
					Intent callIntent = new Intent(Intent.ACTION_DIAL, number2);
					try {
						startActivity(callIntent);
					} catch (ActivityNotFoundException ex) {
						// no dialer available
					}
				}
			};

			DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showLandlineValidation();
				}
			};

			DialogHelper.showDialog(this, "", getString(StringIds.max_signups_message), okListener, ok, callListener, call, android.R.drawable.ic_dialog_alert);
		} else {
			if (loginResult == LoginResult.SUCCESS) {
				// The null check means a null signup type takes the plain success dialog.
				if (signupType != null && signupType.equals("portal")) {

					if (FeatureFlags.isResourceTrue(StringIds.feature_portal)) {
						showError = false;
						hideProgress();
						setContentView(LayoutIds2.portal_screen);

						Button nextButton = (Button) findViewById(ViewIds.portal_next_button);
						nextButton.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Registers both listeners again and resets retries before logging
								// in, since the PelephoneManager listener may have been dropped on
								// an earlier pass.
								showProgress();
								LoginHandler.getInstance().setListener(PelephoneLoginActivity.this);
								PelephoneManager.getInstance().setListener(PelephoneLoginActivity.this);

								//reset retry count to default
								retryCount = maxRetries;
								LoginHandler.getInstance().login();
							}
						});
					} else {
						// With the portal feature off, a portal result is reported as error code
						// 701.
						errorCode = 701;
					}
				} else {
					showError = false;
					hideProgress();

					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The success dialog's button marks the service enabled before saving
							// the login state and logging in.
							Prefs.setBoolean(PrefKey.PELEPHONE_IN_ENABLED, true);

							saveLoginState();

						}
					};

					DialogHelper.showDialog(this, getString(StringIds.signup_success_title), getString(StringIds.signup_success_message), listener, getString(StringIds.signup_success_button),
							null, null, android.R.drawable.ic_dialog_alert);

				}
			}
			if (showError) {
				showError(LoginErrorCode.SIGNUP, new SignupCallback(this), errorCode);
			}
		}

	}

	/**
	 * Success continues to the push-token sync in handleOfflineLogin; failure shows the
	 * registration error with RegistrationResultCallback.
	 */
	@Override
	public final void onRegistrationResult(PelephoneResult result, int errorCode) {
		if (result == PelephoneResult.SUCCESS) {
			handleOfflineLogin();
		} else {
			showError(LoginErrorCode.REGISTRATION, new RegistrationResultCallback(this), errorCode);
		}
	}

	@Override
	public final void onValidateResult(String popupCode, LoginResult loginResult, int errorCode) {
		if (loginResult == LoginResult.SUCCESS) {
			retryCount = maxRetries;
			username = popupCode;
			PelephoneManager.getInstance().fetchPopup(username);
		} else if (errorCode == 13) {
			if (retryCount == 0) {
				hideProgress();
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showMobileSignup();
					}
				};

				DialogHelper.showDialog(this, getString(StringIds.remote_number_title), getString(StringIds.remote_number_message), null, null, listener,
						getString(StringIds.remote_number_button), android.R.drawable.ic_dialog_alert);
			} else {
				retryCount--;
				// Retries 5 seconds later, without holding up the main thread that delivers this result.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						LoginHandler.getInstance().retrySignup();
					}
				}, 5000);
			}
		} else {
			showError(LoginErrorCode.VALIDATION, new ValidationCallback(this), errorCode);
		}
	}

	@Override
	public final void onAddressBookStarted(LoginResult loginResult) {
	}

	@Override
	public final void onPushTokenResult(LoginResult loginResult, int errorCode) {
		if (loginResult == LoginResult.SUCCESS) {
			GcmRegistrar.register();
			String gcmProperty = GcmRegistrar.getRegistrationId();
			Prefs.setString(PrefKey.PALTEL_PUSH_TOKEN, gcmProperty);
			LoginHandler.getInstance().checkAddressBookRecords();

			hideProgress();

			PelephoneManager.getInstance().setListener(null);
			clearStatusIcon();
		} else {
			showError(LoginErrorCode.PUSH_TOKEN, new RegistrationCallback(this), errorCode);
		}
	}

	@Override
	public final void onSignPopupResult(PelephoneResult result, int errorCode) {
		if (result == PelephoneResult.SUCCESS) {
			saveLoginState();
		} else {
			showError(LoginErrorCode.SIGN_POPUP, new SignPopupCallback(this), errorCode);
		}
	}

	@Override
	public final void onLoginResult(LoginResult loginResult, int errorCode) {
		if (loginResult == LoginResult.SUCCESS) {
			handleLoginState();
		} else {
			StartScreenCallback listener = new StartScreenCallback(this);
			switch (errorCode) {
				case 5:
					showNetworkPrompt(listener);
				break;
				case 13:
					showOfflinePrompt(listener);
				break;
				default:
					showError(LoginErrorCode.LOGIN, new CmmsLoginCallback(this), errorCode);
			}
		}
	}
	

}
