package com.oblezo.android.pico.pelephone;

import com.ixlator.android.cmms.model.CallDetails2;

/**
 * Results of the PelephoneManager tasks, on the UI thread. The int argument is the CmmsException's
 * error code, -1 when none was caught.
 */
public interface SignUpSession {

    /** The client status, -1 when it could not be read. */
    void onClientStatusResult(int status, int errorCode);

    /** The popup, null when the fetch failed. */
    void onPopupResult(CallDetails2 popup, int errorCode);

    /** Whether the client status was set to the code given to fetchPopupWithCode. */
    void onRegistrationResult(PelephoneResult result, int errorCode);

    void onSignPopupResult(PelephoneResult result, int errorCode);
}
