/*
 * Typed front end to PrefsStore, keyed by PrefKey and TypedPrefKey constants. Each accessor first
 * checks that the key's declared PrefType matches the call. On a mismatch it logs an error and
 * returns null, -1 or false, or skips the write. The stored name is the constant's name plus an
 * optional suffix, with null meaning no suffix, so one key can hold many values, as AppPrefs does
 * with its keyName-suffixed UPC values. Most reads fall back to the key's default, enums are
 * stored as ordinals, and objects are stored as Gson JSON.
 */
package com.oblezo.android.pico.prefs;

import android.util.Log;

import com.google.gson.Gson;

import java.util.List;

/**
 * Configuration parameter handling class backed by Android Shared Preferences.
 */
public final class Prefs extends PrefsStore {

	private static final String TAG = "Prefs";

	public static String getString(PrefKey key) {
		// The cast selects the two-argument overload, whose String is a name suffix and not a
		// default value.
		return getString(key, (String) null);
	}

	/** Returns the previously stored value of the named parameter as a string. */
	public static String getString(PrefKey key, String value) {
		if (key.getType() != PrefType.STRING) {
			Log.e(TAG, "incorrect Prefs function " + key + " the type "
					+ key.getType() + " is wrong");
			return null;
		}

		// A null suffix becomes empty, so getString(SBB_USERNAME, null) reads "SBB_USERNAME",
		// while a suffix of "x" reads "SBB_USERNAMEx".
		if (value == null) {
			value = "";
		}

		// The default is cast to String, so a STRING key must carry a String or null default.
		String defaltVal = (String) key.getDefaultValue();
		return PrefsStore.readString(key.name() + value, defaltVal);
	}

	public static void setString(PrefKey key, String v) {
		setString(key, null, v);
	}

	/** Sets the value of the named parameter. */
	public static void setString(PrefKey key, String suffix, String value) {
		if (key.getType() != PrefType.STRING) {
			Log.e(TAG, "incorrect Prefs function " + key + " the type "
					+ key.getType() + " is wrong");
			return;
		}
		if (suffix == null) {
			suffix = "";
		}
		PrefsStore.putString(key.name() + suffix, value);
	}

	public static void setInt(PrefKey key, int v) {
		setInt(key, null, v);
	}

	/** Sets the value of the named parameter. */
	public static void setInt(PrefKey key, String suffix, int value) {
		if (key.getType() != PrefType.INT) {
			Log.e(TAG, "incorrect Prefs function " + key + " the type "
					+ key.getType() + " is wrong");
			return;
		}
		if (suffix == null) {
			suffix = "";
		}
		PrefsStore.putInt(key.name() + suffix, value);
	}

	public static void setBoolean(PrefKey key, boolean v) {
		setBoolean(key, null, v);
	}

	/** Sets the value of the named parameter. */
	public static void setBoolean(PrefKey key, String suffix, boolean value) {
		if (key.getType() != PrefType.BOOLEAN) {
			Log.e(TAG, "incorrect Prefs function " + key + " the type "
					+ key.getType() + " is wrong");
			return;
		}
		if (suffix == null) {
			suffix = "";
		}
		PrefsStore.putBoolean(key.name() + suffix, value);
	}

	public static void setLong(PrefKey key, long v) {
		setLong(key, null, v);
	}

	/** Sets the value of the named parameter. */
	public static void setLong(PrefKey key, String suffix, long value) {
		if (key.getType() != PrefType.LONG) {
			Log.e(TAG, "incorrect Prefs function " + key + " the type "
					+ key.getType() + " is wrong");
			return;
		}
		if (suffix == null) {
			suffix = "";
		}
		PrefsStore.putLong(key.name() + suffix, value);
	}

	public static int getInt(PrefKey key) {
		return getInt(key, null);
	}

	/** Returns the stored value of the named parameter. */
	public static int getInt(PrefKey key, String suffix) {
		if (key.getType() != PrefType.INT) {
			Log.e(TAG, "incorrect Prefs function " + key + " the type "
					+ key.getType() + " is wrong");
			return -1;
		}
		if (suffix == null) {
			suffix = "";
		}

		// The default is unboxed here, so an INT key needs a non-null Integer default.
		int defaltVal = (Integer) key.getDefaultValue();
		return PrefsStore.readInt(key.name() + suffix, defaltVal);
	}

	public static long getLong(PrefKey key) {
		return getLong(key, null);
	}

	public static long getLong(PrefKey key, String suffix) {
		if (key.getType() != PrefType.LONG) {
			Log.e(TAG, "incorrect Prefs function " + key + " the type "
					+ key.getType() + " is wrong");
			return -1;
		}
		if (suffix == null) {
			suffix = "";
		}

		// A LONG key's default is read as an Integer and widened to long.
		int defaltVal = (Integer) key.getDefaultValue();
		return PrefsStore.readLong(key.name() + suffix, defaltVal);
	}

	public static boolean getBoolean(PrefKey key) {
		return getBoolean(key, null);
	}

	/** Returns the stored value of the named parameter. */
	public static boolean getBoolean(PrefKey key, String suffix) {
		if (key.getType() != PrefType.BOOLEAN) {
			Log.e(TAG, "incorrect Prefs function " + key + " the type "
					+ key.getType() + " is wrong");
			return false;
		}
		if (suffix == null) {
			suffix = "";
		}

		// The default is unboxed here, so a BOOLEAN key needs a non-null Boolean default.
		boolean defaltVal = (Boolean) key.getDefaultValue();
		return PrefsStore.readBoolean(key.name() + suffix, defaltVal);
	}

	public static void setStringList(PrefKey key, List v) {
		if (key.getType() != PrefType.STRING_ARRAY) {
			Log.e(TAG, "incorrect Prefs function " + key + " the type "
					+ key.getType() + " is wrong");
			return;
		}
		// Lists take no suffix; appending "" leaves the key name unchanged.
		PrefsStore.putStringList(key.name() + "", v);
	}

	public static List getStringList(PrefKey key) {
		if (key.getType() != PrefType.STRING_ARRAY) {
			Log.e(TAG, "incorrect Prefs function " + key + " the type "
					+ key.getType() + " is wrong");
			return null;
		}

		return PrefsStore.readStringList(key.name() + "");
	}

	public static void setTypedEnum(TypedPrefKey key, Enum v) {
		if (key.getType() != PrefType.ENUM) {
			Log.e(TAG, "incorrect Prefs function " + key + " the type "
					+ key.getType() + " is wrong");
			return;
		}
		// PrefsStore.putEnum stores the ordinal, so reordering the constants of the key's class
		// changes what stored values mean.
		PrefsStore.putEnum(key.name() + "", v);
	}

	public static Enum getTypedEnum(TypedPrefKey key) {
		if (key.getType() != PrefType.ENUM) {
			Log.e(TAG, "incorrect Prefs function " + key + " the type "
					+ key.getType() + " is wrong");
			return null;
		}

		Enum defaltVal = (Enum) key.getDefaultValue();
		// readEnum indexes keyClass's constants with the stored ordinal. With nothing stored it
		// uses the default's ordinal, or the first constant when the default is null, and it
		// returns null if indexing fails.
		return PrefsStore.readEnum(key.name() + "", key.getKeyClass(), defaltVal);
	}

	public static void setTypedJson(TypedPrefKey key, Object v) {

		if (key.getType() != PrefType.CLASS_JSON) {
			Log.e(TAG, "incorrect Prefs function " + key + " the type "
					+ key.getType() + " is wrong");
			return;
		}

		String json = null;
		// A null object is written as a null string, which SharedPreferences treats as removing
		// the entry, so a later read returns the default.
		if (v != null) {

			Gson gson = new Gson();
			// Serialising with the runtime class keeps the fields a subclass adds.
			json = gson.toJson(v, v.getClass());
		}
		PrefsStore.putString(key.name() + "", json);
	}


	public static Object getTypedJson(TypedPrefKey key) {
		if (key.getType() != PrefType.CLASS_JSON) {
			Log.e(TAG, "incorrect Prefs function " + key + " the type "
					+ key.getType() + " is wrong");
			return null;
		}

		// Both CLASS_JSON keys in TypedPrefKey have a null default, so with nothing stored this
		// returns null.
		String defaltVal = (String) key.getDefaultValue();

		String s = PrefsStore.readString(key.name() + "", defaltVal);
		Object result = null;
		if (s != null) {
			Gson gson = new Gson();

			// The JSON is rebuilt as the key's keyClass, so callers can cast the result to that
			// class.
			result = gson.fromJson(s, key.getKeyClass());

		}
		return result;
	}

	public static void migrate() {
		// Copies every entry from the class-prefs file into the values file, then empties that
		// file.
		migrateAll();
	}
}
