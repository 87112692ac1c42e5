package com.oblezo.android.pico.adapters;

import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The rows that the contact lists built, kept per item so a row is built once while its item is
 * shown. A row goes with its item; clear drops them all, as when the list's source or search
 * text changes.
 */
public final class ListCache {

    private static final Map<Object, View> rows = new WeakHashMap<Object, View>();

    private ListCache() {
    }

    static synchronized View get(Object item) {
        return rows.get(item);
    }

    static synchronized void put(Object item, View row) {
        rows.put(item, row);
    }

    public static synchronized void clear() {
        rows.clear();
    }
}
