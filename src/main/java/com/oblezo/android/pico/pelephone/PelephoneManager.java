package com.oblezo.android.pico.pelephone;

import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;

/**
 * Holds the single result listener and the account name used by the background tasks.
 */
public final class PelephoneManager {

    private static PelephoneManager instance;
    SignUpSession listener;
    String username;
    int popupCode;

    private PelephoneManager() {
        username = Prefs.getString(PrefKey.PELEPHONE_USERNAME);
    }

    /**
     * @return instance of this Singleton as a {@link com.oblezo.android.pico.pelephone.PelephoneManager}.
     */
    public synchronized static PelephoneManager getInstance() {
        if (instance == null)
            instance = new PelephoneManager();
        return instance;
    }

    /**
     * Sets the listener for login async tasks.
     * @param myListener {@link com.oblezo.android.pico.pelephone.SignUpSession}
     */
    public final void setListener(SignUpSession myListener) {
        listener = myListener;
    }

    /**
     * Fetches component popups {@link com.ixlator.android.cmms.model.CallDetails2}.
     *
     * @param accountName - the login name.
     */
    public final void fetchPopup(String accountName) {
        // Tasks read manager.username in the background, so a later call can change the name an
        // already-started task uses. AsyncTask instances run once, so each call builds a new task.
        username = accountName;
        new PopupFetchTask(PelephoneManager.this, (byte) 0).execute(new Void[0]);
    }

    /**
     * Fetches component popups {@link com.ixlator.android.cmms.model.CallDetails2}.
     *
     * @param accountName - the login name.
     * @param loginPopupCode - the popup code for this login task.
     */
    public final void fetchPopupWithCode(String accountName, int loginPopupCode) {
        username = accountName;
        popupCode = loginPopupCode;
        new PopupWithCodeTask(PelephoneManager.this, (byte) 0).execute(new Void[0]);
    }

    /**
     * Signs the fetched popup {@link com.ixlator.android.cmms.model.CallDetails2}.
     *
     * @param accountName - the login name.
     */
    public final void signPopup(String accountName) {
        username = accountName;
        new SignPopupTask(PelephoneManager.this, (byte) 0).execute(new Void[0]);
    }

    /**
     * Fetches the client status {@link com.ixlator.android.cmms.CmmsApi#getClientStatus(String)}.
     *
     * @param accountName - the login name.
     */
    public final void fetchClientStatus(String accountName) {
    	username = accountName;
        new ClientStatusTask(PelephoneManager.this, (byte) 0).execute(new Void[0]);
    }

}
