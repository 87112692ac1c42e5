package com.ixlator.android.cmms.model;

import java.util.List;
import java.util.Map;

/**
 * The account that a confirmed sign-up created, with its ClientEntries, ClientDetails and first
 * configuration.
 */
public final class LoginResponse2 {

    public final String requestId;
    public final String accountId;
    private final String phoneNumber;
    public final String password;
    public final List clientEntries;
    public final List clientDetails;
    public final ClientConfiguration configuration;
    public final Map attributes;

    /**
     * @param phoneNumber the account's user name, an E164 phone number
     */
    public LoginResponse2(String requestId, String accountId, String phoneNumber, String password, List clientEntries,
            List clientDetails, ClientConfiguration configuration, Map attributes) {
        this.requestId = requestId;
        this.accountId = accountId;
        this.phoneNumber = phoneNumber;
        this.password = password;
        this.clientEntries = clientEntries;
        this.clientDetails = clientDetails;
        this.configuration = configuration;
        this.attributes = attributes;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
