package com.oblezo.ws.hostlynx.services.integration.client.v2;

import org.json.JSONObject;

/**
 * The language resource service's answer: whether the operation went through, why no new file came,
 * and the new file's language code, version and text.
 */
public final class ClientLanguageResourceResultWrapper {

    private final JSONObject json;

    public ClientLanguageResourceResultWrapper(JSONObject json) {
        this.json = json;
    }

    public boolean isOperationResult() {
        return json.optBoolean("operationResult");
    }

    public LanguageResourceFailureReason getFailureReason() {
        return LanguageResourceFailureReason.valueOf(json.optString("resourceFailureReason", "NONE"));
    }

    public String getLanguageCode() {
        return json.optString("languageCode", null);
    }

    public String getLanguageVerion() {
        return json.optString("version", null);
    }

    public String getLanguageFile() {
        return json.optString("file", null);
    }
}
