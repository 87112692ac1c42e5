package com.ixlator.android.cmpnsclient.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implemented by objects that can be written as JSON.
 */
public interface JsonSerializable {

    /**
     * Store this object's serializable values
     * as a {@link JSONObject}.
     *
     * @return JSON representation for this object.
     * @throws JSONException If a value cannot be stored.
     */
    JSONObject toJson() throws JSONException;

    /**
     * @return JSON text for this object.
     * @throws JSONException If a value cannot be stored.
     */
    String toJsonString() throws JSONException;
}
