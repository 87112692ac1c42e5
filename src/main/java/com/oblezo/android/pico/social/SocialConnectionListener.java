package com.oblezo.android.pico.social;

/**
 * Told on the UI thread how connecting the account to the social network, or disconnecting it,
 * ended; the error code is the CMMS failure's, 0 on success.
 */
public interface SocialConnectionListener {

    void onConnectToSocial(boolean succeeded, int socialErrorCode);

    void onDisconnectToSocial(boolean succeeded, int socialErrorCode);
}
