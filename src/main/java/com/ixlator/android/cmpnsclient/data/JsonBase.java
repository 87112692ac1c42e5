package com.ixlator.android.cmpnsclient.data;

import java.util.Collection;
import java.util.Iterator;

import com.ixlator.android.cmpnsclient.util.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract class offering JSON common functions.
 * This class should be extended by all POJOs that should be sent/get via JSON.
 * </p>
 * For JSON-enabled POJOs that cannot extend this class, either because they
 * extend another base class or because they are payload received from the
 * server, the JsonSerializable interface should be implemented.
 * This way they will all share a minimal set of common properties such as the
 * ability to be serialized to a JSON String or a JSONObject instance.
 */
public abstract class JsonBase implements JsonSerializable {

    /**
     * Full method body defined in the abstract class which must not be
     * overridden. Updated objects which serialize their attributes must properly
     * overridden the <code>toJson<code> method.
     */
    @Override
    public String toJsonString() throws JSONException {
        // Subclasses supply toJson; this returns the compact text of that object.
        return toJson().toString();
    }

    /**
     * Utility function to prepare JSON array string to be sent along with the
     * request to the server
     * 
     * @return a string representing the list of elements within a JSON array
     */
    public static String toJsonArray(Collection c) throws JSONException {
        // Every element must implement JsonSerializable or a ClassCastException is thrown, and a
        // null collection throws NullPointerException. Elements are joined by commas with no
        // spaces: three elements give "[a,b,c]", an empty collection gives "[]".
        String retVal;
        if (c.isEmpty())
            retVal = "[]";
        else {
            int size = c.size();
            StringBuffer arrayString = new StringBuffer();
            arrayString.append("[");
            int i = 0;
            for (Iterator iterator = c.iterator(); iterator.hasNext();) {
                JsonSerializable elem = (JsonSerializable) iterator.next();
                arrayString.append(elem.toJsonString());
                // Leaves out the comma after the last element. i counts the elements written and
                // is compared with the size read before the loop.
                if (i < size - 1) {
                    arrayString.append(",");
                }
                ++i;
            }
            arrayString.append("]");
            retVal = arrayString.toString();
        }
        return retVal;
    }

    /**
     * Utility class to read boolean values from a JSON objects without specific
     * checks on the alias being existing and of correct content.
     * The method ignores possible JSON exceptions thrown while reading the key,
     * creating an easy-to-use static shortcut realizing the most common task.
     * 
     * @param json
     *            the JSON object containing the desired key
     * @param alias
     *            the key of the property to read as a boolean
     * @return 'false' if the element/alias cannot be found. An exception is
     *         thrown while accessing the alias the exception is caught and
     *         'false' is returned. Otherwise the alias' value is returned.
     */
    protected static boolean readBoolean(JSONObject json, String alias) {
        // An absent key, a null json and a value that cannot be read as a boolean all give false.
        // A false sent by the server therefore looks the same as a missing field.
        boolean val = false;
        if (json != null && json.has(alias)) {
            try {
                val = json.getBoolean(alias);
            } catch (JSONException e) {
                // fall back to the default value
            }
        }
        return val;
    }

    /**
     * Utility class to read String values from a JSON objects without spec check
     * on the alias being existing and of correct content. Refer to
     * @readBoolean() for further details
     */
    protected static String readString(JSONObject json, String alias) {
        // Returns null when json is null or the key is absent or unreadable.
        String val = null;
        if (json != null && json.has(alias)) {
            try {
                val = json.getString(alias);
            } catch (JSONException e) {
                // fall back to the default value
            }
        }
        return val;
    }

    /**
     * Utility class to read integer values from a JSON objects without spec check
     * on the alias being existing and of correct content. Refer to
     * @readBoolean() for further details
     */
    protected static int readInt(JSONObject json, String alias) {
        // -1 stands for missing or unreadable, so a real value of -1 looks the same as an absent
        // field. readLong follows the same rule.
        int val = -1;
        if (json != null && json.has(alias)) {
            try {
                val = json.getInt(alias);
            } catch (JSONException e) {
                // fall back to the default value
            }
        }
        return val;
    }

    /**
     * Utility class to read long values from a JSON objects without spec check
     * on the alias being existing and of correct content. Refer to
     * @readBoolean() for further details
     */
    protected static long readLong(JSONObject json, String alias) {
        long val = -1;
        if (json != null && json.has(alias)) {
            try {
                val = json.getLong(alias);
            } catch (JSONException e) {
                // fall back to the default value
            }
        }
        return val;
    }

    /**
     * Utility class to read JSONArray instances from a JSON object without spec
     * check on the alias being existing and of correct content. Refer to
     * @readBoolean() for further details.
     * The method works under the assumption that the key is mapping to a sub list
     * expressed as a JSON array (i.e.: a JSONArray) as opposed to a sub
     * JSON object (represented by a JSONObject)
     * 
     * @return A JSONArray corresponding to the alias key, null if any problem
     *         occurred
     */
    protected static JSONArray readJsonArray(JSONObject json, String alias) {
        // Unlike the other readers, this one does not check json for null and throws
        // NullPointerException on it. A key that holds an object instead of an array yields null.
        JSONArray val = null;
        if (json.has(alias)) {
            try {
                val = json.getJSONArray(alias);
            } catch (JSONException e) {
                Logger2.debug("MV_JSON", "Oops", e);
                // Just leave it null
            }
        } else {
            Logger2.debug("MV_JSON", "No JSON array with key " + alias);
        }
        return val;
    }
}
