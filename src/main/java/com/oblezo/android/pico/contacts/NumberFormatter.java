package com.oblezo.android.pico.contacts;

import android.telephony.PhoneNumberUtils;

import java.util.Locale;

/**
 * Writes phone numbers as the device's country writes them ("+49 30 1234567").
 */
public final class NumberFormatter {
    private static final NumberFormatter instance = new NumberFormatter();

    private NumberFormatter() {
    }

    public static NumberFormatter getInstance() {
        return instance;
    }

    /** The number formatted, or as it is when it can't be. */
    public String format(String number) {
        String formatted = number == null ? null : PhoneNumberUtils.formatNumber(number, Locale.getDefault().getCountry());
        return formatted == null ? number : formatted;
    }
}
