package com.oblezo.ws.settings;

/**
 * Thrown by SettingsBase.checkExpiry once the settings' expiry date has passed or can't be read.
 */
public class ExpiredException extends RuntimeException {
}
