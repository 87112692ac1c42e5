/*
 * Persists preference values in one Android SharedPreferences file and routes every key name and
 * string value through CipherUtils. The store key is read once, when the class loads, and handed
 * to CipherUtils; encryptExisting creates that key and rewrites the plain entries in encrypted
 * form. migrateAll moves entries from a second, class-oriented file into the values file,
 * flattening unknown objects field by field, then clears that file. The editors are static and
 * shared, each write commits at once, and string lists are kept as a count under the key plus one
 * entry per index.
 */
package com.oblezo.android.pico.prefs;

import android.content.SharedPreferences;
import android.util.Base64;

import com.oblezo.android.infra.AppContext;
import com.oblezo.android.pico.StringIds;
import com.oblezo.log.crypto.CipherUtils;

import java.lang.reflect.Field;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

public class PrefsStore {
	/**
	 * File names come from string resources read at class load, so AppContext must already be
	 * available when this class is first touched.
	 */
	public static final String classFileName = AppContext.get().getString(
			StringIds.prefs_class_file_name);
	public static final String fieldFileName = AppContext.get().getString(
			StringIds.prefs_value_file_name);

	private static SharedPreferences classPrefs = AppContext.get()
			.getSharedPreferences(classFileName, 0);
	private static SharedPreferences valuePrefs = AppContext.get()
			.getSharedPreferences(fieldFileName, 0);
	/**
	 * One editor per file serves every write, and each put commits straight away.
	 */
	private static SharedPreferences.Editor classEditor = classPrefs.edit();
	private static SharedPreferences.Editor valueEditor = valuePrefs.edit();

	// The key that the values are encrypted with, in a file of its own so that clearing the values
	// keeps it; while it is there, keys and values are encrypted
	private static SharedPreferences keyPrefs = AppContext.get()
			.getSharedPreferences(fieldFileName + "_key", 0);
	private static String storeKeyName = "store_key";

	static {
		// Static initialisers run in text order, so keyPrefs is ready here; the key is decoded
		// from Base64 without line wraps, the same form encryptExisting writes.
		String storeKey = keyPrefs.getString(storeKeyName, null);
		CipherUtils.setStoreKey(storeKey == null ? null : Base64.decode(storeKey, Base64.NO_WRAP));
	}

	private static String classNameKey = "class_name";
	private static String classTypeKey = "class_type";
	private static String fieldNameKey = "field_name";
	private static String fieldTypeKey = "field_type";
	private static String fieldValueKey = "field_value";
	
	public static int readInt(String key) {
		return readInt(key, -1);
	}

	/**
	 * Checks whether the given class is a supertype of each candidate in turn. Integer.class gives
	 * INT and Long.class gives LONG. ArrayList.class gives NONE, because ArrayList is not a
	 * supertype of List, and a concrete enum class also gives NONE, since only Enum itself matches
	 * ENUM.
	 */
	private static PrefType typeOf(Class type) {
		return type.isAssignableFrom(String.class) ? PrefType.STRING : type
				.isAssignableFrom(int.class) ? PrefType.INT : type
				.isAssignableFrom(Integer.class) ? PrefType.INT : type
				.isAssignableFrom(long.class) ? PrefType.LONG : type
				.isAssignableFrom(Long.class) ? PrefType.LONG : type
				.isAssignableFrom(boolean.class) ? PrefType.BOOLEAN : type
				.isAssignableFrom(Boolean.class) ? PrefType.BOOLEAN : type
				.isAssignableFrom(List.class) ? PrefType.STRING_ARRAY : type
				.isAssignableFrom(Enum.class) ? PrefType.ENUM : PrefType.NONE;
	}

	public static Enum readEnum(String key, Class klass, Enum defaultValue) {

		Enum v = null;
		try {
			Enum[] values = (Enum[]) klass.getEnumConstants();
			// getEnumConstants is null for a non-enum class, and an ordinal outside the array
			// throws; both are caught, and null is returned.
			v = values[readInt(key, defaultValue == null ? values[0]
					.ordinal() : defaultValue.ordinal())];
		} catch (Exception e) {
			// fall back to null
		}
		return v;
	}

	public static void migrateAll() {
		Map<String, ?> prefsMap = classPrefs.getAll();
		for (Map.Entry<String, ?> entry : prefsMap.entrySet()) {

			String key = entry.getKey().toString();

			Object o = entry.getValue();

			// A null value becomes an empty string and is stored as STRING.
			if (o == null)
				o = "";
			switch (typeOf(o.getClass())) {

			case STRING:
				putString(key, (String) o);
				break;
			case INT:
				putInt(key, (Integer) o);
				break;
			case LONG:
				putLong(key, (Long) o);
				break;
			case BOOLEAN:
				putBoolean(key, (Boolean) o);
				break;
			case STRING_ARRAY:
				putStringList(key, (List) o);
				break;
			case ENUM:
				putEnum(key, (Enum) o);
				break;
			default:
				// CUSTOM CLASS MIGRATION
				Class klass = o.getClass();

				String className = klass.getName();
				Field[] fields = klass.getDeclaredFields();

				putString(key + classNameKey, className);
				for (Field field : fields) {
					// Allows private fields to be read.
					field.setAccessible(true);
					String fieldName = field.getName();
					Class fieldType = field.getType();
					try {
						Object fieldValue = field.get(o);
						new StringBuilder("field name: ")
								.append(fieldName)
								.append(" type: ")
								.append(fieldType)
								.append(" value: ")
								.append(field.get(o));

						// The field's PrefType is stored, as its ordinal, before the value, so a
						// field of type NONE still records its type.
						putEnum(key + fieldName + fieldTypeKey,
								typeOf(fieldType));
						// Fields typed NONE match no case and keep only their type entry.
						switch (typeOf(fieldType)) {

						case STRING:
							putString(key + fieldName + fieldValueKey,
									(String) fieldValue);
							break;
						case INT:
							putInt(key + fieldName + fieldValueKey,
									(Integer) fieldValue);
							break;
						case LONG:
							putLong(key + fieldName + fieldValueKey,
									(Long) fieldValue);
							break;
						case BOOLEAN:
							putBoolean(key + fieldName + fieldValueKey,
									(Boolean) fieldValue);
							break;
						case STRING_ARRAY:
							putStringList(key + fieldName + fieldValueKey,
									(List) fieldValue);
							break;
						case ENUM:
							putEnum(key + fieldName + fieldValueKey,
									(Enum) fieldValue);
							break;
						}
					} catch (Exception e) {
						// A failing field is printed, and the loop continues with the remaining
						// fields.
						e.printStackTrace();

					}

				}
			}
		}

		// delete after the successfull migration
		classEditor.clear();
		// The class file is emptied only after the whole loop; each copied entry was already
		// committed on its own.
		classEditor.commit();
	}

	public static void putInt(String key, int pref) {
		// put to the values prefs
		key = encryptKey(key,Cipher.ENCRYPT_MODE);
		
		// Reads find this entry only if encrypting the same name again gives the same text, since
		// the lookup name is encrypted in the same way.
		valueEditor.putInt(key, pref);
		valueEditor.commit();
	}

	public static void putLong(String key, long pref) {
		// put to the values prefs
		key = encryptKey(key,Cipher.ENCRYPT_MODE);
		
		valueEditor.putLong(key, pref);
		valueEditor.commit();
	}

	public static void putEnum(String key, Enum pref) {
		// put to the values prefs
		putInt(key, pref.ordinal());
	}

	public static void putString(String key, String pref) {
		// put to the values prefs
		key = encryptKey(key,Cipher.ENCRYPT_MODE);
		
		// The value is passed through CipherUtils too, and readString undoes it with decryptValue;
		// if either step fails, the text is kept as it is.
		pref = encryptKey(pref,0);
		
		valueEditor.putString(key, pref);
		valueEditor.commit();
	}

	public static void putStringList(String key, List list) {
		// put to the values prefs
		key = encryptKey(key,Cipher.ENCRYPT_MODE);
		
		// The old count says how many indexed items to remove; a missing count, -1, skips the
		// loop. A stored list of 3 is erased as key0 to key2.
		int oldValue = valuePrefs.getInt(key, -1);

		// remove old stuff
		for (int i = 0; i < oldValue; i++) {
			valueEditor.remove(key + String.valueOf(i));
		}
		// Writing -1 before the new items means an interrupted rewrite reads back as an empty
		// list, not a mix of old and new.
		valueEditor.putInt(key, -1);
		valueEditor.commit();

		int i = 0;
		for (String pref : (List<String>) list) {
			// Item names are the encrypted list key plus the index, and the items are stored
			// without passing through CipherUtils.
			valueEditor.putString(key + String.valueOf(i), pref);
			i++;
		}
		valueEditor.putInt(key, i);
		valueEditor.commit();
	}

	public static void putBoolean(String key, boolean pref) {
		// put to the values prefs
		key = encryptKey(key,Cipher.ENCRYPT_MODE);
		
		valueEditor.putBoolean(key, pref);
		valueEditor.commit();
	}

	public static int readInt(String key, int def) {
		// read from the values prefs

		key = encryptKey(key,Cipher.ENCRYPT_MODE);
		
		return valuePrefs.getInt(key, def);
	}

	public static long readLong(String key) {
		return readLong(key, -1);
	}

	public static long readLong(String key, long def) {
		// read from the values prefs

		key = encryptKey(key,Cipher.ENCRYPT_MODE);
		
		return valuePrefs.getLong(key, def);
	}

	public static String readString(String key, String def) {
		// read from the values prefs

		key = encryptKey(key,Cipher.ENCRYPT_MODE);
		
		// When nothing is stored, def comes back and is also passed through decryptValue, which
		// returns it unchanged if decryption fails.
		String result = valuePrefs.getString(key, def);
		
		if (result != null) {
			result = decryptValue(result);
		}
		
		return result;
	}

	/**
	 * Turns encryption on, once: makes the key and writes again, encrypted, every key and value that
	 * was stored in plain (a string list as a list).
	 */
	public static synchronized void encryptExisting() throws NoSuchAlgorithmException {
		// A stored key means encryption is already on, so the call returns without doing anything.
		if (keyPrefs.contains(storeKeyName)) {
			return;
		}
		byte[] storeKey = CipherUtils.generateKey().getEncoded();
		// All plain entries are copied before the clear, because the loop writes them back under
		// encrypted names.
		Map<String, ?> plain = new HashMap<String, Object>(valuePrefs.getAll());
		valueEditor.clear();
		valueEditor.commit();
		// The key is saved and installed before the rewrite, so the put methods below encrypt with
		// it.
		keyPrefs.edit().putString(storeKeyName, Base64.encodeToString(storeKey, Base64.NO_WRAP)).commit();
		CipherUtils.setStoreKey(storeKey);

		for (Map.Entry<String, ?> entry : plain.entrySet()) {
			String key = entry.getKey();
			Object o = entry.getValue();
			// An Integer counts as a list length when key + "0" holds a String. For example,
			// "L"=2, "L0"="a" and "L1"="b" are rewritten as a two-item list.
			if (o instanceof Integer && plain.get(key + "0") instanceof String) {
				List<String> list = new ArrayList<String>();
				for (int i = 0; i < (Integer) o; i++) {
					list.add((String) plain.get(key + i));
				}
				putStringList(key, list);
			} else if (o instanceof String) {
				// a list's items go with their list
				if (!isListItem(plain, key)) {
					putString(key, (String) o);
				}
			} else if (o instanceof Integer) {
				putInt(key, (Integer) o);
			} else if (o instanceof Long) {
				putLong(key, (Long) o);
			} else if (o instanceof Boolean) {
				putBoolean(key, (Boolean) o);
			}
		}
	}

	private static boolean isListItem(Map<String, ?> plain, String key) {
		// Tries each split of the key's trailing digits, at most nine of them, so parseInt stays
		// within int range. For "L12" it checks "L1" with index 2, then "L" with index 12. It
		// returns true when that prefix holds a list count above the index.
		for (int end = key.length() - 1; end > 0 && end > key.length() - 10
				&& Character.isDigit(key.charAt(end)); end--) {
			String listKey = key.substring(0, end);
			Object count = plain.get(listKey);
			if (count instanceof Integer && plain.get(listKey + "0") instanceof String
					&& Integer.parseInt(key.substring(end)) < (Integer) count) {
				return true;
			}
		}
		return false;
	}

	public static void clear() {
		valueEditor.clear();
		valueEditor.commit();
	}

	public static boolean readBoolean(String key, boolean def) {
		// read from the values prefs

		key = encryptKey(key,Cipher.ENCRYPT_MODE);
		
		return valuePrefs.getBoolean(key, def);
	}

	public static String readString(String key) {
		return readString(key, null);
	}
	
	 private static String encryptKey(String key,int mode) {
		 if (key != null) {
			 try {
				 // Any failure in CipherUtils returns the input unchanged, so the entry keeps its
				 // plain name.
				 key = CipherUtils.encrypt(key,mode);
			 } catch (Exception e) {
	             // keep the plain value
	         }
		 }
		 return key;
	 }

	public static boolean readBoolean(String key) {
		return readBoolean(key, false);
	}

	public static List readStringList(String key) {
		List l = new ArrayList();

		key = encryptKey(key,Cipher.ENCRYPT_MODE);
		
		// A missing count reads as -1 and gives an empty list; a missing item is added as null.
		int indexes = valuePrefs.getInt(key, -1);
		String tmp;
		for (int i = 0; i < indexes; i++) {
			tmp = valuePrefs.getString(key + String.valueOf(i), null);
			
			l.add(tmp);
		}
		return l;
	}

	 private static String decryptValue(String value) {
		 if (value != null) {
			 try {
				 // If decryption fails, the stored text is returned as it is.
				 value = CipherUtils.decrypt(value);
			 } catch (Exception e) {
	             // keep the stored value
	         }
		 }
		 return value;
	 }

}
