package com.oblezo.ws.hostlynx.services.integration.client.v2;

/**
 * Why the language resource service sent no new file: NONE when it sent one, NOT_MODIFIED when the
 * kept one is current, NOT_FOUND when it has none for the domain and language.
 */
public enum LanguageResourceFailureReason {
    NONE,
    NOT_MODIFIED,
    NOT_FOUND
}
