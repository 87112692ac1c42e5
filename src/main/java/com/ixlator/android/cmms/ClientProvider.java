package com.ixlator.android.cmms;

/**
 * Describes the client to the server in the body of the login, sign-up, keep-alive and call-info
 * requests.
 */
public interface ClientProvider {

    /**
     * @return the client's description as a JSON text
     */
    String d();
}
