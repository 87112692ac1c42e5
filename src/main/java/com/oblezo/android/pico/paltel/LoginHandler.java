/*
 * Coordinates the signup and login steps for the whole process. Each public step records its
 * phase, stores its inputs in package-private fields and starts one AsyncTask. The tasks read
 * those fields directly and report back through the single listener. The retry methods and
 * resendCode reuse values stored by earlier calls. So validateCredentials, signup or
 * updatePushToken must run first, or those values are null.
 */
package com.oblezo.android.pico.paltel;

import com.oblezo.android.pico.FeatureFlags;
import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.log.LogUtils;

public final class LoginHandler {

    private static LoginHandler instance = null;
    /**
     * Written and logged by every step except resendCode; no method here reads it back.
     */
    private LoginPhase phase;
    String pushToken;
    String email;
    String signupPasskey;
    String passkey;
    String countryCode;
    String languageCode;
    String landlineNumber;
    String mobileNumber;
    /**
     * Read once when the singleton is built; ResendCodeTask passes it to startSignUpExtended.
     */
    final boolean featureEnabled = FeatureFlags.isResourceTrue(StringIds.FEATURE_SIGNUP_OPTION);
    String verificationCode;
    /**
     * May be null. LanguageTask, LoginTask and ResendCodeTask check it before reporting, and
     * setListener replaces any earlier listener.
     */
    LoginListener listener;

    private LoginHandler() {
    }

    public static synchronized LoginHandler getInstance() {
        if (instance == null) {
            instance = new LoginHandler();
        }
        return instance;
    }

    public final void setListener(LoginListener loginlistener) {
        listener = loginlistener;
    }

    /**
     * Re-runs validation with the stored details and only a new verification code, so
     * validateCredentials must have stored those details first.
     */
    public final void validatePasskey(String s) {
        validateCredentials(landlineNumber, mobileNumber, email, passkey, countryCode, languageCode, s);
    }

    /**
     * All seven values go into fields for the tasks to read, but only landline, mobile, email and
     * passkey are also saved to preferences.
     */
    public final void validateCredentials(String s, String s1, String s2, String s3, String s4, String s5, String s6) {
        phase = LoginPhase.VALIDATE;
        LogUtils.logDebug("PaltelLoginHandler", (new StringBuilder()).append("LoginPhase: ").append(phase).toString());
        landlineNumber = s;
        mobileNumber = s1;
        email = s2;
        passkey = s3;
        countryCode = s4;
        languageCode = s5;
        verificationCode = s6;
        Prefs.setString(PrefKey.PALTEL_VALIDATE_LANDLINE, s);
        Prefs.setString(PrefKey.PALTEL_VALIDATE_MOBILE, s1);
        Prefs.setString(PrefKey.PALTEL_VALIDATE_EMAIL, s2);
        Prefs.setString(PrefKey.PALTEL_VALIDATE_PASSKEY, s3);
        (new ValidateTask(this, (byte) 0)).execute(new Void[0]);
    }

    public final void retrieveStrings() {
        phase = LoginPhase.RETRIEVE_STRINGS;
        LogUtils.logDebug("PaltelLoginHandler", (new StringBuilder()).append("LoginPhase: ").append(phase).toString());
        (new LanguageTask(this, (byte) 0)).execute(new Void[0]);
    }

    public final void signup(String s) {
        phase = LoginPhase.SIGNUP;
        LogUtils.logDebug("PaltelLoginHandler", (new StringBuilder()).append("LoginPhase: ").append(phase).toString());
        signupPasskey = s;
        (new SignupTask(this, (byte) 0)).execute(new Void[0]);
    }

    /**
     * Leaves phase unchanged and resends with the details stored by the last validateCredentials
     * call.
     */
    public final void resendCode() {
        (new ResendCodeTask(this, (byte) 0)).execute(new Void[0]);
    }

    public final void updatePushToken(String s) {
        phase = LoginPhase.UPDATE_PUSH_TOKEN;
        LogUtils.logDebug("PaltelLoginHandler", (new StringBuilder()).append("LoginPhase: ").append(phase).toString());
        pushToken = s;
        (new PushTokenTask(this, (byte) 0)).execute(new Void[0]);
    }

    public final void retrySignup() {
        signup(signupPasskey);
    }

    public final void retryPushToken() {
        updatePushToken(pushToken);
    }

    public final void login() {
        phase = LoginPhase.LOGIN;
        LogUtils.logDebug("PaltelLoginHandler", (new StringBuilder()).append("LoginPhase: ").append(phase).toString());
        (new LoginTask(this, (byte) 0)).execute(new Void[0]);
    }

    /**
     * Reports SUCCESS as soon as the thread starts and does not wait for the sync;
     * AddressBookRunnable discards the sync's own failures.
     */
    public final void checkAddressBookRecords() {
        phase = LoginPhase.CHECK_ADDRESS_BOOK_RECORDS;
        LogUtils.logDebug("PaltelLoginHandler", (new StringBuilder()).append("LoginPhase: ").append(phase).toString());
        (new Thread(new AddressBookRunnable(this))).start();
        if (listener != null) {
            listener.onAddressBookStarted(LoginResult.SUCCESS);
        }
    }
}
