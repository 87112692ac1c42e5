package com.oblezo.android.engine;

import com.oblezo.registration.AccountListener;

/**
 * The phone engine's account listener (RegistrationManager.setAccountListener); registration
 * states reach PhoneCommands.onLoginStateChanged.
 */
final class PhoneAccountListener implements AccountListener {
}
