/*
 * Parses one page of social contacts: its page number and a list of api.SocialContactItem objects,
 * one per element of "items".
 */
package com.ixlator.android.cmms;

import com.ixlator.android.cmms.api.SocialContactItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of the contacts that a social network gives the account.
 */
public final class SocialContactsPage {

    private final int pageNumber;
    private final List items = new ArrayList();

    SocialContactsPage(JSONObject json) throws JSONException {
        // pageNumber and items are required. An element that fails SocialContactItem's parse fails
        // the whole page.
        pageNumber = json.getInt("pageNumber");
        JSONArray array = json.getJSONArray("items");
        for (int i = 0; i < array.length(); i++)
            items.add(new SocialContactItem(array.getJSONObject(i)));
    }

    /**
     * @return the contacts, as com.ixlator.android.cmms.api.SocialContactItem
     */
    public List getItems() {
        return items;
    }

    @Override
    public String toString() {
        // For example, page 2 with three items prints "page 2: 3 contacts".
        return "page " + pageNumber + ": " + items.size() + " contacts";
    }
}
