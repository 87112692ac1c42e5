package com.oblezo.android.pico.phone;

import android.content.Context;

import com.oblezo.android.pico.contacts.CallLogManager;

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

    /** Whether the caller hid its number. */
    public static boolean isAnonymous(String number) {
        return "anonymous".equalsIgnoreCase(number);
    }

    /** Deletes the number's calls from the app's call log. */
    public static void removeFromCallLog(Context context, String number) {
        CallLogManager.getInstance().deleteWhere(CallLogManager.appendCondition(new StringBuilder(), false,
                "PHONE_NUMBER", true, number == null ? null : number.toLowerCase()));
    }
}
