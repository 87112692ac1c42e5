/*
 * Keeps login's client configuration as public final fields, each set once by the constructor and
 * not changed afterwards. The constructor stores the lists and map it is given directly, without
 * copying them.
 */
package com.ixlator.android.cmms.model;

import java.util.List;
import java.util.Map;

/**
 * The client configuration that login returns: ConfigItems, ConfigPairs, the account and the
 * server's attributes.
 */
public final class ClientConfiguration {

    /**
     * Both lists and the attributes map are raw types, so nothing here checks their element types;
     * a reader must cast each entry itself.
     */
    public final List configItems;
    public final List configPairs;
    public final String requestId;
    public final Account2 account;
    public final Map attributes;
    public final String domainName;
    public final String countryCode;
    public final String carrier;
    public final String language;

    public ClientConfiguration(List configItems, List configPairs, String requestId, Account2 account, Map attributes,
            String domainName, String countryCode, String carrier, String language) {
        this.configItems = configItems;
        this.configPairs = configPairs;
        this.requestId = requestId;
        this.account = account;
        this.attributes = attributes;
        this.domainName = domainName;
        this.countryCode = countryCode;
        this.carrier = carrier;
        this.language = language;
    }
}
