/*
 * Storage kinds a preference key declares, checked by Prefs accessors before reading or writing.
 */
package com.oblezo.android.pico.prefs;

public enum PrefType {

	NONE, STRING, INT, LONG, BOOLEAN, STRING_ARRAY, ENUM, CLASS_JSON
}
