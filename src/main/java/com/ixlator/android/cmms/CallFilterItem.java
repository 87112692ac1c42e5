/*
 * Builds the JSON object for one uploaded contact once, in the constructor. AddressBookRecords
 * puts that object into its arrays.
 */
package com.ixlator.android.cmms;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One address-book contact as it is uploaded: its numbers and e-mail addresses are lists.
 */
final class CallFilterItem {

    private final JSONObject json = new JSONObject();

    CallFilterItem(String id, String name, List number, String type, List email, String label) {
        try {
            // Each list becomes a JSON array of its elements. A null string argument leaves its
            // key out, because put removes the mapping when the value is null.
            json.put("id", id).put("name", name).put("numbers", new JSONArray(number)).put("type", type)
                    .put("emails", new JSONArray(email)).put("label", label);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    JSONObject toJson() {
        return json;
    }
}
