package com.oblezo.android.engine;

import com.oblezo.registration.StackListener;

/**
 * The phone engine's stack listener (RegistrationManager.setStackListener): the stack tells it
 * nothing beyond what PhoneCommands hears as the session listener.
 */
final class PhoneStackListener implements StackListener {
}
