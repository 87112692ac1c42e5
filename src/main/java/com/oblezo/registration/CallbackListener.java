package com.oblezo.registration;

/** The callback listener that the application registers (RegistrationManager.setCallbackListener). */
public interface CallbackListener {
}
