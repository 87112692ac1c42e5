/*
 * Drives the SBB login flow as a series of screens in one activity: domain list, language list,
 * validate form, terms page and signup code. Each screen records its step in the SBB_LOGIN_STATE
 * preference, and onCreate and the back key read that stored step to choose the next screen or
 * request, so the flow resumes where it left off. Requests go to the SbbLoginHandler singleton,
 * with this activity registered as its listener. Each result callback either moves on to the next
 * screen or request, or shows an error dialog whose callback object retries, cancels or closes the
 * app. A successful signup leads through the address-book check and login to push-token
 * registration, which ends by setting the step back to SPLASH.
 */
package com.oblezo.android.pico.login.sbb;

import android.graphics.Color;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.ixlator.android.cmms.CmmsApi;
import com.ixlator.android.cmms.api.Domain;
import com.oblezo.android.infra.AppContext;
import com.oblezo.android.notifications.NotificationUtils;
import com.oblezo.android.pico.ArrayResources;
import com.oblezo.android.pico.ColorIds;
import com.oblezo.android.pico.LayoutIds;
import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.ViewIds;
import com.oblezo.android.pico.adapters.DomainListAdapter;
import com.oblezo.android.pico.adapters.LanguageListAdapter;
import com.oblezo.android.pico.gcm.GcmRegistrar;
import com.oblezo.android.pico.paltel.LoginResult;
import com.oblezo.android.pico.language.LanguageManager;
import com.oblezo.android.pico.login.BaseCmmsLoginActivity;
import com.oblezo.android.pico.login.BasePicoStart;
import com.oblezo.android.pico.login.LoginErrorCode;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.android.pico.prefs.TypedPrefKey;
import com.oblezo.android.pico.ui.ProgressDialog2;
import com.oblezo.android.pico.util.KeyboardUtils;
import com.oblezo.log.ui.DialogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SBBLoginActivity extends BaseCmmsLoginActivity implements
		SbbLoginListener {
	/**
	 * Domain name that is left out of the preset credentials in showValidateScreen; it is compared
	 * against the stored UPC_DOMAIN.
	 */
	private static final String TWP_DOMAIN = "nettv";
	String mobileNumber;
	/**
	 * Region used to look up the phone country code; when it is still null on the validate screen
	 * it is filled from the SIM country and then kept for later visits.
	 */
	String regionCode;
	String passkey;
	String loginMethod = "SMS";
	private boolean started = false;
	boolean termsAccepted = false;
	boolean signedUp = false;
	/**
	 * Reset to false each time the validate form is rebuilt.
	 */
	private boolean validating;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Reset before super.onCreate runs, so the base activity's setup already sees the cleared
		// flag.
		BasePicoStart.closing = false;
		super.onCreate(savedInstanceState);
		NotificationUtils.getInstance().showLoginStateNotification(false);
		setContentView(LayoutIds.sbb_login);
		// Blanks the validate values that SbbLoginHandler.validate stores, so nothing from an
		// earlier attempt stays in the preferences; address-book access is allowed again on each
		// start.
		Prefs.setString(PrefKey.PALTEL_VALIDATE_LANDLINE, "");
		Prefs.setString(PrefKey.PALTEL_VALIDATE_MOBILE, "");
		Prefs.setString(PrefKey.PALTEL_VALIDATE_DOMAIN, "");
		Prefs.setString(PrefKey.PALTEL_VALIDATE_PASSKEY, "");
		Prefs.setBoolean(PrefKey.PALTEL_ALLOW_ADDRESSBOOK, true);
		// Progress stays visible until a screen or an error dialog replaces it; each show screen
		// method and most result paths call hideProgress.
		showProgress();
		showCmmsDialog(this, false);
		// Must come before any handler request below, because the handler reports only to the
		// listener it currently holds, and checkAddressBookRecords calls it at once.
		SbbLoginHandler.getInstance().setListener(this);
		boolean running = this.refreshStatusIcon();
		// When refreshStatusIcon returns true, setup stops here with no handler request and the
		// progress still shown.
		if (running) return;
		// Without braces, the condition guards only the setDomainName call; a missing or empty
		// stored domain leaves the CMMS domain unchanged.
		if (Prefs.getString(PrefKey.UPC_DOMAIN) != null
				&& !Prefs.getString(PrefKey.UPC_DOMAIN).equals("") )
		CmmsApi.setDomainName(Prefs.getString(PrefKey.UPC_DOMAIN));
		SbbLoginState loginState = (SbbLoginState) Prefs.getTypedEnum(TypedPrefKey.SBB_LOGIN_STATE);
		new StringBuilder().append("SBB Login state = ").append(loginState);
		// Resumes from the stored step. For example, a user who left on the terms page reopens
		// straight on it, while one who left on the domain or country step has the domain list
		// fetched again; any other state leaves only the progress shown.
		switch(loginState) {
		case SPLASH:
			Boolean loggedIn = Prefs.getBoolean(PrefKey.CMMS_LOGGED_IN);
			// A logged-in user skips the domain list and starts with the language lookup; everyone
			// else fetches the domains.
			if (loggedIn) {
				SbbLoginHandler.getInstance().retrieveLanguages();
			} else {
				SbbLoginHandler.getInstance().retrieveDomains();
			}
			break;
		case DOMAIN_SELECTION:
			SbbLoginHandler.getInstance().retrieveDomains();
			break;
		case COUNTRY_SELECTION:
			SbbLoginHandler.getInstance().retrieveDomains();
			break;
		case LANGAUGE_SELECTION:
			String domain = Prefs.getString(PrefKey.UPC_DOMAIN);
			// Only the domain named by sbb_language_domain gets a language lookup here; every
			// other domain fetches the language strings directly.
			if(getString(StringIds.sbb_language_domain).equals(domain)) {
				SbbLoginHandler.getInstance().retrieveLanguages();
			} else {
				SbbLoginHandler.getInstance().retrieveStrings();
			}
			break;
		case VALIDATE:
			showValidateScreen();
			break;
		case TC:
			showTermsAndConditions();
			break;
		case SIGNUP:
			showSignupScreen();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides any keyboard that the signup or validate fields raised, after the base teardown.
		KeyboardUtils.hideKeyboard(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		/*
		 * keycode 4 is the back button; when logged in it kills the app
		 */
		final int KEY_BACK = 4;
		if (keyCode == KEY_BACK) {
			Boolean loggedIn = Prefs.getBoolean(PrefKey.CMMS_LOGGED_IN);
			// Before login, back steps through the flow. Terms returns to validate. Validate
			// returns to the language lookup for the language domain and to the domain list
			// otherwise. The language list returns to domains. Signup clears the signup-screen
			// flag and returns to validate. Each of these consumes the key.
			if(!loggedIn) {
				SbbLoginState loginState = (SbbLoginState) Prefs.getTypedEnum(TypedPrefKey.SBB_LOGIN_STATE);
				new StringBuilder().append("SBB Login state back key = ").append(loginState);
				switch(loginState) {
				case TC:
					showValidateScreen();
					return true;
				case VALIDATE:
					String domain = Prefs.getString(PrefKey.UPC_DOMAIN);
					if(getString(StringIds.sbb_language_domain).equals(domain)) {
						SbbLoginHandler.getInstance().retrieveLanguages();
					} else {
						SbbLoginHandler.getInstance().retrieveDomains();
					}
					return true;
				case LANGAUGE_SELECTION:
					SbbLoginHandler.getInstance().retrieveDomains();
					return true;
				case SIGNUP:
					KeyboardUtils.hideKeyboard(this);
					Prefs.setBoolean(PrefKey.PALTEL_SIGNUP_SCREEN, false);
					showValidateScreen();
					return true;
				default:
					break;
				}
			} else {
				NotificationUtils.getInstance().cancelLoginStateNotification();
				// Once the user is logged in, back ends the whole process instead of finishing the
				// activity.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}

		// Reached for other keys and for steps the switch doesn't handle, such as the domain list,
		// where the default back handling of the base class applies.
		NotificationUtils.getInstance().cancelLoginStateNotification();
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Called after a successful login. Registers for push and compares the current registration ID
	 * with the token last sent to the server. A new or changed ID is sent through updatePushToken,
	 * whose result arrives in onUpdatePushTokenResult. An unchanged one ends the flow at once by
	 * resetting the step to SPLASH and clearing the status icon. A null ID shows a push error
	 * instead.
	 */
	final void handleOfflineLogin() {
		GcmRegistrar.register();
		String registrationId  = GcmRegistrar.getRegistrationId();
		// Has RID ?
		if (registrationId != null) {
			Prefs.setString(PrefKey.DEVICE_REGISTRATION_ID, registrationId);
			boolean match =  registrationId.equals(Prefs.getString(PrefKey.PALTEL_PUSH_TOKEN));
			if(!match) {
				SbbLoginHandler.getInstance().updatePushToken(registrationId);
			} else {
				hideProgress();
				Prefs.setTypedEnum( TypedPrefKey.SBB_LOGIN_STATE,
						SbbLoginState.SPLASH);
				clearStatusIcon();
			}
		} else {
			showError(LoginErrorCode.PUSH_ERROR, new PushRegisterCallback(
					this), -1);
		}
	}

	/**
	 * Displays a list of domains that can be used for login
	 */
	private void showDomainList(final List domains) {
		hideProgress();
		setContentView(LayoutIds.sbb_domain_list);
		// Recorded so that a restart knows the domain list is on screen.
		Prefs.setTypedEnum(TypedPrefKey.SBB_LOGIN_STATE,
				SbbLoginState.DOMAIN_SELECTION);
		final ListView listView = (ListView) findViewById(ViewIds.sbb_domain_list);
		final Button loginButton = (Button) findViewById(ViewIds.sbb_domain_login_button);
		final ArrayList<Domain> enabledItems = new ArrayList<Domain>();
		// The handler's raw list is cast item by item to Domain and disabled domains are dropped;
		// an empty or all-disabled list shows an empty list with the login button still wired.
		for (final Object domainObject : domains) {
			final Domain domain = (Domain) domainObject;
			if (domain.isEnabled()) {
				enabledItems.add(domain);
			}
		}
		for(final Domain domainInfo : enabledItems) {
			new StringBuilder().append("domain name = ").append(domainInfo.getName());
		}

		final DomainListAdapter adapter = new DomainListAdapter(this,
				enabledItems, ColorIds.sbb_domain_list_text);
		listView.setAdapter(adapter);
		// The click listener gets the filtered list, so adapter positions index enabledItems and
		// not the original domains list.
		listView.setOnItemClickListener(new DomainItemClickListener(this, adapter,
				enabledItems, loginButton));
		loginButton.setOnClickListener(new LoginButtonClickListener(this));

		listView.setVisibility(View.VISIBLE);
	}


	/**
	 * Switch to terms and conditions screen, with a "accept" button
	 */
	final void showTermsAndConditions() {
		hideProgress();
		setContentView(LayoutIds.sbb_terms);
		Prefs.setTypedEnum( TypedPrefKey.SBB_LOGIN_STATE,
				SbbLoginState.TC);
		final WebView webView = (WebView) findViewById(ViewIds.sbb_terms_webview);
		final Button accept = (Button) findViewById(ViewIds.sbb_terms_accept_button);
		accept.setOnClickListener(new TermsAcceptClickListener(this));
		String tcUrl = getString(StringIds.sbb_terms_url);
		// The page loads from the sbb_terms_url resource while a cancellable loading dialog is
		// shown over it; the dialog and the view are then handed to TermsWebViewClient, and
		// cancelling goes to CancelListener.
		webView.requestFocus(View.FOCUS_DOWN);
		webView.loadUrl(tcUrl);
		final ProgressDialog2 progressDialog = new ProgressDialog2(this);
		progressDialog.setMessage(getString(
				StringIds.loading_message));
		progressDialog.setTitle(getString(
				StringIds.loading_title));
		progressDialog.setOnCancelListener(new CancelListener(this));
		progressDialog.show();
		webView.setWebViewClient(new TermsWebViewClient(this, progressDialog, webView));
	}

	/**
	 * Switch to Validate Screen.
	 *
	 */
	private void showValidateScreen() {
		// Reset whenever the form is rebuilt, including after a back press from terms or signup.
		this.validating = false;
		hideProgress();
		setContentView(LayoutIds.sbb_validate);
		Prefs.setTypedEnum( TypedPrefKey.SBB_LOGIN_STATE,
				SbbLoginState.VALIDATE);
		// Must run before the country code lookup, which reads regionCode; getCountryCodeForRegion
		// gives 49 for region DE and 0 for a region it doesn't know.
		prepareValidateScreen();
		final String countryCode = String.valueOf(PhoneNumberUtil.getInstance()
				.getCountryCodeForRegion(regionCode));

		final Button loginButton = (Button) findViewById(ViewIds.sbb_validate_login_button);
		// Starts disabled; the ValidateFieldWatcher on the name field is given this button.
		loginButton.setEnabled(false);


		final EditText bsqName = (EditText) findViewById(ViewIds.sbb_validate_username);
		final EditText bsqPassword = (EditText) findViewById(ViewIds.sbb_validate_password);
		final EditText bsqPhone = (EditText) findViewById(ViewIds.sbb_validate_phone);
		// Added before the fields are filled, unlike the other watchers, so the prefilled name
		// below already reaches this watcher, while the username, password and phone watchers only
		// see later edits.
		bsqName.addTextChangedListener(new ValidateFieldWatcher(this, bsqName, loginButton));

		// Preset test credentials for every domain other than the TWP one, where the user has stored
		// none of his own
		if(!Prefs.getString(PrefKey.UPC_DOMAIN).equals(TWP_DOMAIN)
				&& Prefs.getString(PrefKey.SBB_PHONE_NUMBER) == null
				&& Prefs.getString(PrefKey.SBB_PASSWORD) == null
				&& Prefs.getString(PrefKey.SBB_USERNAME) == null) {
			// Written only when all three are missing, so later visits skip this block and keep
			// whatever is stored by then.
			Prefs.setString(PrefKey.SBB_PHONE_NUMBER, "+15555550100");
			Prefs.setString(PrefKey.SBB_PASSWORD, "PASSWORD_PLACEHOLDER");
			Prefs.setString(PrefKey.SBB_USERNAME, "test.user@provider.example");
		}

		if (Prefs.getString(PrefKey.SBB_PASSWORD) != null) {
			bsqPassword.setText(Prefs.getString(PrefKey.SBB_PASSWORD));
		}
		if (Prefs.getString(PrefKey.SBB_USERNAME) != null) {
			bsqName.setText(Prefs.getString(PrefKey.SBB_USERNAME));
		}
		if (Prefs.getString(PrefKey.SBB_PHONE_NUMBER) != null) {
			bsqPhone.setText(Prefs.getString(PrefKey.SBB_PHONE_NUMBER));
		} else {
			LanguageManager lm = LanguageManager.getInstance();
			final String percentagesStr = "+"
					+ countryCode;
			lm.getLanguageDisplayName();
			// The color int formats as ARGB hex and substring(2) drops the alpha byte for the HTML
			// font tag; an opaque 0xFF808080 gives "FF808080" and then "808080".
			String hexColor = String.format("%X", getResources().getColor(
					ColorIds.sbb_phone_hint));
			hexColor = hexColor.substring(2);

			bsqPhone.setText(
					Html.fromHtml("<font color='#" + hexColor + "'>"
							+ percentagesStr + "</font>"), TextView.BufferType.SPANNABLE);
		}

		bsqName.addTextChangedListener(new UsernameWatcher(this));
		bsqPassword.addTextChangedListener(new PasswordWatcher(this));
		// The phone watcher receives the same country code used for the prefix above.
		bsqPhone.addTextChangedListener(new PhoneNumberWatcher(this, countryCode));
		// Puts the cursor after the prefilled text, so typing continues after the prefix or the
		// stored number.
		bsqPhone.setSelection(bsqPhone.getText().length());
		loginButton.setOnClickListener(new LoginSubmitListener(this, bsqName, bsqPhone, bsqPassword,
				loginButton));
	}

	/**
	 * The region of the phone number's country code: the chosen domain's country, else the SIM's.
	 */
	private void prepareValidateScreen() {
		// Only a null region triggers the SIM lookup, and a value set earlier is kept.
		// Upper-casing with Locale.US avoids locale-specific case rules, such as a Turkish locale
		// turning i into a dotted capital I.
		if (regionCode == null) {
			regionCode = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getSimCountryIso()
					.toUpperCase(Locale.US);
		}
	}

	/**
	 * Switch to the Signup screen in order to input the received signup code.
	 *
	 */
	final void showSignupScreen() {
		// Set when the screen opens; the back key sets it false again when leaving signup.
		Prefs.setBoolean(PrefKey.PALTEL_SIGNUP_SCREEN, true);
		hideProgress();
		setContentView(LayoutIds.sbb_signup);
		Prefs.setTypedEnum( TypedPrefKey.SBB_LOGIN_STATE,
				SbbLoginState.SIGNUP);
		final Button button = (Button) findViewById(ViewIds.sbb_signup_button);
		button.setEnabled(false);

		final TextView signupText = (TextView) findViewById(ViewIds.sbb_signup_text);
        String signupString = signupText.getText().toString();
        // The layout text carries a NUMBER_TAG marker, which is replaced with the stored phone
        // number.
        signupString = signupString.replace("NUMBER_TAG", Prefs
                .getString(PrefKey.SBB_PHONE_NUMBER));
		signupText.setText(signupString);
		final EditText bsqSignupCode = (EditText) findViewById(ViewIds.sbb_signup_code);
		bsqSignupCode.addTextChangedListener(new ValidateFieldWatcher(this, bsqSignupCode, button));
		button.setOnClickListener(new UsernameConfirmListener(this, bsqSignupCode));
		// A code looked up by pickFromArray from the sbb_signup_codes array with the
		// sbb_signup_code_key string prefills the field only when it is non-empty.
		String signUpCode = KeyboardUtils.pickFromArray(AppContext.getContext().getResources().getStringArray(ArrayResources.sbb_signup_codes), AppContext.getContext().getResources().getString(StringIds.sbb_signup_code_key));
		if(signUpCode != null && !signUpCode.equals("")) {
			bsqSignupCode.setText(signUpCode);
		}
		// The keyboard opens on the code field; the signup back path and onDestroy hide it again.
		KeyboardUtils.showKeyboard(this, bsqSignupCode);
		((Button)findViewById(ViewIds.sbb_signup_cancel_button)).setOnClickListener(new CancelClickListener(this));

	}

	/**
	 * Sets the text color of the given button.
	 *
	 * @param button
	 *            the button to style
	 * @param colorId
	 *            not used
	 */
	@Override
	protected final void styleButton(final Button button, final int colorId) {
		// Every button gets the same color, parsed from the button_text_color resource read with
		// getString; Color.parseColor accepts forms like "#RRGGBB" and throws
		// IllegalArgumentException for anything else.
		int color = Color.parseColor(getString(ColorIds.button_text_color));
		button.setTextColor(color);
	}

	@Override
	public final void onLanguageResourcesResult(final LoginResult resultState) {
		new StringBuilder().append("onGetClientLanguageResourcesResult resultState: ")
				.append(resultState);
		// On success a logged-in user goes straight to login and everyone else to the validate
		// form; a failure shows a resource error with RetryCallback.
		if (resultState == LoginResult.SUCCESS) {
			Boolean loggedIn = Prefs.getBoolean(PrefKey.CMMS_LOGGED_IN);
			if (loggedIn) {
				SbbLoginHandler.getInstance().login();
			} else {
				showValidateScreen();
			}
		} else {
			showError(LoginErrorCode.RESOURCE_ERROR,
					new RetryCallback(this),
					-1);
		}
	}

	@Override
	public final void onReSendResult(final LoginResult resultState,
			final int errorCode) {
		new StringBuilder().append("onReSendResult resultState: ").append(resultState);

		// A resent code reopens the signup screen; a failure offers only cancelling, through
		// CancelCallback, with the server's error code.
		if (resultState == LoginResult.SUCCESS) {
			showSignupScreen();
		} else {
			showError(LoginErrorCode.SIGNUP_ERROR,
					new CancelCallback(this), errorCode);
		}
	}

	@Override
	public final void onValidateResult(final LoginResult resultState,
			final int errorCode, boolean noDefaultPhone) {
		new StringBuilder().append("onValidateResult resultState: ").append(resultState);
		// The no-default-phone case is checked first and wins even when resultState is SUCCESS;
		// its dialog offers cancelling through ValidateFailureListener and an IVR option through
		// IvrDialogClickListener.
		if (noDefaultPhone) {
			hideProgress();
			IvrDialogClickListener ivrHandler = new IvrDialogClickListener(this);
			ValidateFailureListener cancelHandler = new ValidateFailureListener(this);
			DialogHelper.showDialog(this, "", getString(StringIds.no_default_phone_message),
					cancelHandler, getString(StringIds.no_default_phone_cancel),
					ivrHandler, getString(StringIds.no_default_phone_ivr),
					android.R.drawable.ic_dialog_alert);
		} else if (resultState == LoginResult.SUCCESS) {
			hideProgress();
			showSignupScreen();
		} else {
			showError(LoginErrorCode.VALIDATE_ERROR, new ConfirmCallback(this), errorCode);
		}
	}

	@Override
	public final void onGetDomainList(final LoginResult resultState,
			final List domains) {
		new StringBuilder().append("onGetDomainList resultState: ").append(resultState);
		if (resultState == LoginResult.SUCCESS) {
			showDomainList(domains);
		} else {
			// A failed domain fetch uses RetryStringsCallback, which either fetches the domains
			// again or closes the app.
			showError(LoginErrorCode.RESOURCE_ERROR, new RetryStringsCallback(this), -1);
		}
	}

	@Override
	public final void onLanguageSelectionResult(final LoginResult resultState) {
		new StringBuilder().append("onGetClientLanguageResourcesResult resultState: ")
				.append(resultState);

		if (resultState == LoginResult.SUCCESS) {
			Boolean loggedIn = Prefs.getBoolean(PrefKey.CMMS_LOGGED_IN);
			// Logged-in users skip the list and fetch the strings directly; everyone else gets the
			// language list screen, recorded as LANGAUGE_SELECTION so that back and restarts
			// return to it.
			if (loggedIn) {
				SbbLoginHandler.getInstance().retrieveStrings();
			} else {
				hideProgress();
				setContentView(LayoutIds.sbb_language_list);
				Prefs.setTypedEnum( TypedPrefKey.SBB_LOGIN_STATE,
						SbbLoginState.LANGAUGE_SELECTION);
				final ListView languageList = (ListView) findViewById(ViewIds.sbb_language_list);
				final Button loginButton = (Button) findViewById(ViewIds.sbb_language_login_button);

				final ArrayList supportedLanguages = LanguageManager
						.getInstance().getAvailableLanguages();
				final String languageCode = LanguageManager.getInstance()
						.getLanguageCode();

				// The adapter is given the current language code, and the same supportedLanguages
				// list goes to both the item and the confirm listeners.
				final LanguageListAdapter languageAdapter = new LanguageListAdapter(
						this, supportedLanguages, languageCode, ColorIds.sbb_language_list_text,
						true);
				languageList.setAdapter(languageAdapter);
				final AdapterView.OnItemClickListener openHandler = new LanguageItemClickListener(this, supportedLanguages,
						languageAdapter, loginButton);
				languageList.setOnItemClickListener(openHandler);
				final View.OnClickListener loginClickHandler = new LanguageConfirmClickListener(this, supportedLanguages, languageAdapter);
				loginButton.setOnClickListener(loginClickHandler);
				languageList.setVisibility(View.VISIBLE);
			}
		} else {
			// A failure here uses FallbackLoginListener rather than a retry callback.
			showError(LoginErrorCode.RESOURCE_ERROR, new FallbackLoginListener(this),
					-1);
		}
	}

	@Override
	public final void onSignupResult(final LoginResult resultState,
                                     final int errorCode) {

		new StringBuilder().append("onSignupResult resultState: ").append(resultState);
		if (resultState == LoginResult.SUCCESS) {
			// Both flags are set before the address-book check because that check reports SUCCESS
			// synchronously, so onAddressBookRecordsResult runs and starts login before this
			// method returns.
			Prefs.setBoolean(PrefKey.UPC_REMEMBER_ME, true);
			Prefs.setBoolean(PrefKey.CMMS_LOGGED_IN, true);
			SbbLoginHandler.getInstance().checkAddressBookRecords();
		} else {
			showError(LoginErrorCode.SIGNUP_ERROR, new RetryCallback(this), errorCode);
		}
	}

	@Override
	public final void onAddressBookRecordsResult(final LoginResult resultState) {
		new StringBuilder().append("onAddressBookRecordsResult resultState: ")
				.append(resultState);
		// Progress is hidden on both paths; success starts login, and failure offers
		// AddressBookCallback to check again.
		hideProgress();
		if (resultState == LoginResult.SUCCESS) {
			SbbLoginHandler.getInstance().login();
		} else {
			showError(LoginErrorCode.ADDRESS_BOOK_ERROR,
					new AddressBookCallback(this), -1);
		}
	}

	@Override
	public final void onUpdatePushTokenResult(final LoginResult resultState,
			final int errorCode) {
		new StringBuilder().append("onUpdatePushTokenResult resultState: ").append(resultState);
		if (resultState == LoginResult.SUCCESS){
			// Registers again and stores the current ID as the sent token, so a later
			// handleOfflineLogin finds a match and skips the update; it then ends the flow the
			// same way as the matching case there.
			GcmRegistrar.register();

			String registrationId  = GcmRegistrar.getRegistrationId();
			Prefs.setString(PrefKey.PALTEL_PUSH_TOKEN, registrationId);
			hideProgress();
			Prefs.setTypedEnum( TypedPrefKey.SBB_LOGIN_STATE,
					SbbLoginState.SPLASH);
			clearStatusIcon();
		} else {
			showError(LoginErrorCode.PUSH_ERROR,
					new UpdatePushTokenCallback(this),
					errorCode);
		}
	}

	@Override
	public final void onLoginResult(final LoginResult resultState,
			final int errorCode) {
		new StringBuilder().append("onLoginResult resultState: ").append(resultState);
		if (resultState == LoginResult.SUCCESS) {
			handleOfflineLogin();
		} else {
			LoginStateListener loginStateListener = new LoginStateListener(this);
			// Only error code 13 gets the offline prompt; 5 and any other code get the network
			// prompt, and both use the same LoginStateListener.
			switch (errorCode) {
			case 5:
				showNetworkPrompt(loginStateListener);
				break;
			case 13:
				showOfflinePrompt(loginStateListener);
				break;
			default:
				showNetworkPrompt(loginStateListener);
				break;
			}
		}
	}
}
