/*
 * Reads the "languages" array of a server answer into a list of strings, in array order.
 */
package com.ixlator.android.cmms;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The language codes that a domain has language files for.
 */
public final class DomainLanguages {

    private final List languages = new ArrayList();

    DomainLanguages(JSONObject json) throws JSONException {
        // A missing "languages" key throws JSONException. An empty array gives an empty list.
        JSONArray array = json.getJSONArray("languages");
        for (int i = 0; i < array.length(); i++)
            languages.add(array.getString(i));
    }

    public List getLanguages() {
        return languages;
    }
}
