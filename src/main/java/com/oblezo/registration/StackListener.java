package com.oblezo.registration;

/** The stack listener that the application registers (RegistrationManager.setStackListener). */
public interface StackListener {
}
