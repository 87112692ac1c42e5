/*
 * Process-wide singleton that starts each SBB login step and reports results to one
 * SbbLoginListener. Most request methods record the current LoginPhase, log it, and launch a task
 * that is given this handler. The inputs of the last validate, signup and push-token requests stay
 * in fields, so the Stored methods can repeat those requests after an error dialog. setListener
 * needs to be called before checkAddressBookRecords, whose result is dropped while no listener is
 * set.
 */
package com.oblezo.android.pico.login.sbb;

import com.oblezo.android.pico.FeatureFlags;
import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.paltel.LoginPhase;
import com.oblezo.android.pico.paltel.LoginResult;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.log.LogUtils;

public final class SbbLoginHandler {
	private static SbbLoginHandler instance;
	SbbLoginListener listener;
	/**
	 * Read once from preferences when the singleton is built, as enabled is from the feature flag;
	 * later changes to either source are not picked up.
	 */
	private String pelephoneUsername = Prefs.getString(PrefKey.PELEPHONE_USERNAME);
	private LoginPhase phase;
	String landline;
	String mobile;
	boolean enabled = FeatureFlags.isResourceTrue(StringIds.sbb_login_enabled);
	String passkey;
	String username;
	String password;
	String code;
	String signupCode;
	String pushToken;

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized SbbLoginHandler getInstance() {
		if (instance == null) {
			instance = new SbbLoginHandler();
		}
		return instance;
	}

	private SbbLoginHandler() {
		// Prevent instantiation
	}

	public final void setListener(final SbbLoginListener listener) {
		// Replaces any earlier listener, so only the most recent one receives results.
		this.listener = listener;
	}

	public final void validateStored(final String approveTerms) {
		// Repeats the last validate with the stored contact and credential values and a new
		// approveTerms value.
		validate(landline, mobile, passkey, username, password, approveTerms);
	}

	public final void validate(final String fixed, final String cell, final String key,
			final String user, final String pass, final String approveTerms) {
		phase = LoginPhase.VALIDATE;
		LogUtils.logDebug("SBBLoginHandler", "LoginPhase: " + phase);
		landline = fixed;
		mobile = cell;
		passkey = key;
		username = user;
		password = pass;
		code = approveTerms;
		// Stores the landline, mobile, current domain and passkey in the preferences that
		// SBBLoginActivity.onCreate blanks.
		Prefs.setString(PrefKey.PALTEL_VALIDATE_LANDLINE,
				landline);
		Prefs.setString(PrefKey.PALTEL_VALIDATE_MOBILE,
				mobile);
		Prefs.setString(PrefKey.PALTEL_VALIDATE_DOMAIN,
				Prefs.getString(PrefKey.UPC_DOMAIN));
		Prefs.setString(PrefKey.PALTEL_VALIDATE_PASSKEY,
				passkey);
		new ValidateTask(this, (byte) 0).execute();
	}

	public final void retrieveDomains() {
		// Records the same RETRIEVE_STRINGS phase as retrieveStrings.
		phase = LoginPhase.RETRIEVE_STRINGS;
		LogUtils.logDebug("SBBLoginHandler", "LoginPhase: " + phase);
		new RetrieveDomainsTask(this, (byte) 0).execute();
	}

	public final void signup(final String code) {
		phase = LoginPhase.SIGNUP;
		LogUtils.logDebug("SBBLoginHandler", "LoginPhase: " + phase);
		signupCode = code;
		new SignupTask(this, (byte) 0).execute();
	}

	public final void retrieveLanguages() {
		phase = LoginPhase.RETRIEVE_LANGUAGES;
		LogUtils.logDebug("SBBLoginHandler", "LoginPhase: " + phase);
		new ClientLanguageLookupTask(this, (byte) 0).execute();
	}

	public final void updatePushToken(final String token) {
		phase = LoginPhase.UPDATE_PUSH_TOKEN;
		LogUtils.logDebug("SBBLoginHandler", "LoginPhase: " + phase);
		pushToken = token;
		new UpdatePushTokenTask(this, (byte) 0).execute();
	}

	public final void retrieveStrings() {
		phase = LoginPhase.RETRIEVE_STRINGS;
		LogUtils.logDebug("SBBLoginHandler", "LoginPhase: " + phase);
		new LanguageResourceTask(this, (byte) 0).execute();
	}

	public final void refreshSession() {
		// Unlike the other requests, this leaves phase unchanged.
		new ResendCodeTask(this, (byte) 0).execute();
	}

	public final void signupStored() {
		signup(signupCode);
	}

	public final void login() {
		phase = LoginPhase.LOGIN;
		LogUtils.logDebug("SBBLoginHandler", "LoginPhase: " + phase);
		new LoginTask(this, (byte) 0).execute();
	}

	public final void checkAddressBookRecords() {
		phase = LoginPhase.CHECK_ADDRESS_BOOK_RECORDS;
		LogUtils.logDebug("SBBLoginHandler", "LoginPhase: " + phase);
		// The sync runs on its own thread and SUCCESS is reported at once without waiting for it,
		// so the listener is called on the caller's thread.
		new Thread(new AddressBookRunnable(this)).start();
		if (listener != null) {
			listener.onAddressBookRecordsResult(LoginResult.SUCCESS);
		}
	}

	public final void updatePushTokenStored() {
		updatePushToken(pushToken);
	}
}
