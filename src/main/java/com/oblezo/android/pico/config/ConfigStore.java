package com.oblezo.android.pico.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.oblezo.android.infra.AppContext;

/**
 * The client's server configuration (branch name, CMS version and addresses), as named values
 * that put collects and save keeps in the "config" preferences file.
 */
public final class ConfigStore {

    private static ConfigStore instance;
    private final SharedPreferences.Editor editor;

    private ConfigStore() {
        editor = AppContext.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).edit();
    }

    public static synchronized ConfigStore getInstance() {
        if (instance == null) {
            instance = new ConfigStore();
        }
        return instance;
    }

    public void put(String name, String value) {
        editor.putString(name, value);
    }

    public void save() {
        editor.commit();
    }
}
