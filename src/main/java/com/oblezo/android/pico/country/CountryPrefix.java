package com.oblezo.android.pico.country;

/**
 * A country of the country_prefixes resource: an item "name,ISO code,dial code,trunk prefix",
 * as "Germany,de,49,0".
 */
public final class CountryPrefix {
    private final String countryCode;
    private final String dialCode;

    public CountryPrefix(String[] fields) {
        countryCode = fields[1].trim();
        dialCode = fields[2].trim();
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getDialCode() {
        return dialCode;
    }
}
