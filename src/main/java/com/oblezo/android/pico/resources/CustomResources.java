package com.oblezo.android.pico.resources;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * The resources that PhApp hands out in place of the base ones, built once from the base assets,
 * display metrics and configuration.
 */
public class CustomResources extends Resources {

    public CustomResources(AssetManager assets, DisplayMetrics metrics, Configuration config) {
        super(assets, metrics, config);
    }
}
