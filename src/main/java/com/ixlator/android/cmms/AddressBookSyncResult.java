package com.ixlator.android.cmms;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The uploaded contacts that the server found to be its users.
 */
public final class AddressBookSyncResult {

    private final List items = new ArrayList();

    AddressBookSyncResult(JSONObject json) throws JSONException {
        JSONArray array = json.getJSONArray("items");
        for (int i = 0; i < array.length(); i++)
            items.add(new CallSearchItem(array.getJSONObject(i)));
    }

    /**
     * @return the matches, as CallSearchItem
     */
    public List getItems() {
        return items;
    }
}
