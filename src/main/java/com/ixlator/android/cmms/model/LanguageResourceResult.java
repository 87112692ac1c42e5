package com.ixlator.android.cmms.model;

/**
 * The outcome of a language-file request: its status and, with a new file, that file's language
 * code and version.
 */
public final class LanguageResourceResult {

    private boolean success;
    private ResponseStatus status;
    private String language;
    private String version;

    /**
     * Marks the request as answered with a new file or "not modified".
     */
    public void setSuccess() {
        success = true;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setStatus(ResponseStatus status) {
        this.status = status;
    }

    /**
     * @return the status, or null when no answer came
     */
    public ResponseStatus getStatus() {
        return status;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }
}
