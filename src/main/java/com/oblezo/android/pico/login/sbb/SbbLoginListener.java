package com.oblezo.android.pico.login.sbb;

import com.oblezo.android.pico.paltel.LoginResult;

import java.util.List;

/**
 * Results of the SbbLoginHandler tasks, on the UI thread. The int argument is the CmmsException's
 * error code, -1 when none was caught.
 */
public interface SbbLoginListener {

    void onLanguageResourcesResult(LoginResult resultState);

    void onReSendResult(LoginResult resultState, int errorCode);

    /** noDefaultPhone: the server found the numbers verified without a request to confirm. */
    void onValidateResult(LoginResult resultState, int errorCode, boolean noDefaultPhone);

    /** The server's domains (com.ixlator.android.cmms.api.Domain), null on failure. */
    void onGetDomainList(LoginResult resultState, List domains);

    void onLanguageSelectionResult(LoginResult resultState);

    void onSignupResult(LoginResult resultState, int errorCode);

    /** Called as soon as the sync thread starts, not when the sync finishes. */
    void onAddressBookRecordsResult(LoginResult resultState);

    void onUpdatePushTokenResult(LoginResult resultState, int errorCode);

    void onLoginResult(LoginResult resultState, int errorCode);
}
