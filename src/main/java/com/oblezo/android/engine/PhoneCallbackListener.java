package com.oblezo.android.engine;

import com.oblezo.registration.CallbackListener;

/**
 * The phone engine's callback listener (RegistrationManager.setCallbackListener).
 */
final class PhoneCallbackListener implements CallbackListener {
}
