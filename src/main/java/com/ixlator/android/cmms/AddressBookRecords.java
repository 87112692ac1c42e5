/*
 * Turns three lists of CallFilterItems into one JSON object with "added", "modified" and "deleted"
 * arrays. BaseClient.postRecords sends that object's text as a POST body.
 */
package com.ixlator.android.cmms;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One batch of address-book changes: the added, modified and deleted CallFilterItems.
 */
public final class AddressBookRecords {

    private final List added;
    private final List modified;
    private final List deleted;

    AddressBookRecords(List added, List modified, List deleted) {
        this.added = added;
        this.modified = modified;
        this.deleted = deleted;
    }

    JSONObject toJson() {
        try {
            // Each key is written even when its list is empty. For example, one added item gives
            // {"added":[{...}],"modified":[],"deleted":[]}.
            return new JSONObject().put("added", toArray(added)).put("modified", toArray(modified))
                    .put("deleted", toArray(deleted));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONArray toArray(List items) {
        JSONArray array = new JSONArray();
        // The lists are raw, so any element that is not a CallFilterItem throws ClassCastException
        // here.
        for (Object item : items)
            array.put(((CallFilterItem) item).toJson());
        return array;
    }
}
