package com.oblezo.registration;

/**
 * Set on the RegistrationManager, it takes over a REGISTER that failed with a 4xx other than
 * 401, 404 and 407: the client then neither reports it nor logs in again.
 */
public interface RegistrationListener {
}
