package com.oblezo.android.pico.phone;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.oblezo.android.infra.AppContext;
import com.oblezo.android.pico.FeatureFlags;
import com.oblezo.android.pico.contacts.CallLogManager;

/**
 * Places calls for the screens, and the number helpers of the call screens, the contact sync and
 * the call log.
 */
public final class CallLauncher {

    /** The product's name, as the app's resources give it. */
    public static String productName = "";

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

    /** Places a call to the number, through the call policy; false when it isn't placed. */
    public static boolean launchCall(Activity activity, String number) {
        return FeatureFlags.placeCall(activity, number);
    }

    /** As launchCall, from a list of calls or contacts. */
    public static boolean placeCall(Activity activity, String number) {
        return launchCall(activity, number);
    }

    /** The name of the number in the address book, else the number itself ("" for none). */
    public static String lookupDisplayName(String number) {
        if (number == null || number.equals("")) {
            return "";
        }
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = null;
        try {
            cursor = AppContext.getContext().getContentResolver().query(uri,
                    new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // no address book to read: the number stands for itself
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return number;
    }

    /** A caller that withheld its identity (RFC 3323): no name, or "anonymous". */
    public static boolean isAnonymous(String name) {
        return name == null || name.trim().equals("") || name.trim().equalsIgnoreCase("anonymous");
    }

    /** A number that can't be called back or added to the contacts. */
    public static boolean isUnknownNumber(String number) {
        return isAnonymous(number);
    }

    /** Deletes the number's calls from the app's call log. */
    public static void removeFromCallLog(Context context, String number) {
        CallLogManager.getInstance().deleteWhere(CallLogManager.appendCondition(new StringBuilder(), false,
                "PHONE_NUMBER", true, number == null ? null : number.toLowerCase()));
    }
}
