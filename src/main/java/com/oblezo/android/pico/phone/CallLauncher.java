package com.oblezo.android.pico.phone;

/**
 * Number helpers of the call screens, with the members that the contact sync and the call log call.
 */
public final class CallLauncher {

    private CallLauncher() {
    }

    /**
     * @return the number's digits, with its leading "+" when it has one
     */
    public static String formatNumber(String number) {
        if (number == null) {
            return null;
        }
        String digits = number.replaceAll("[^0-9]", "");
        return number.trim().startsWith("+") ? "+" + digits : digits;
    }

    /**
     * @return the user part of a SIP address ("sip:1234@example.org" gives "1234"), else the input
     */
    public static String toDisplayNumber(String address) {
        if (address == null) {
            return null;
        }
        String number = address.startsWith("sip:") ? address.substring(4) : address;
        int at = number.indexOf('@');
        return at < 0 ? number : number.substring(0, at);
    }
}
