package com.oblezo.android.pico.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * The soft keyboard of the login screens, and the values they fill in from resource arrays.
 */
public final class KeyboardUtils {

    private KeyboardUtils() {
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Activity activity, EditText field) {
        field.requestFocus();
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(field, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * The value of the entry "key|value" of the array whose key is the given one; null when there
     * is none.
     */
    public static String pickFromArray(String[] entries, String key) {
        for (int i = 0; i < entries.length; i++) {
            int bar = entries[i].indexOf('|');
            if (bar >= 0 && entries[i].substring(0, bar).equals(key)) {
                return entries[i].substring(bar + 1);
            }
        }
        return null;
    }
}
