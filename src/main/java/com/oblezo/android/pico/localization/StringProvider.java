package com.oblezo.android.pico.localization;

import android.content.Context;

import com.oblezo.android.infra.AppContext;

/**
 * Texts looked up by a name made at run time: the string resource of that name.
 */
public final class StringProvider {
    private static StringProvider instance;

    private StringProvider() {
    }

    public static synchronized StringProvider getInstance() {
        if (instance == null) {
            instance = new StringProvider();
        }
        return instance;
    }

    /** The text of the string resource with this name; null when there is none. */
    public String getString(String name) {
        Context context = AppContext.getContext();
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }
}
