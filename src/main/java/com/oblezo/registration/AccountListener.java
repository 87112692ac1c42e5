package com.oblezo.registration;

/** The account listener that the application registers (RegistrationManager.setAccountListener). */
public interface AccountListener {
}
