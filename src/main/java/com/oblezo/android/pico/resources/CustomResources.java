package com.oblezo.android.pico.resources;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.ResourcesImpl;
import android.util.DisplayMetrics;
import android.view.DisplayAdjustments;

/**
 * The resources that PhApp hands out in place of the base ones, built once from the base assets,
 * display metrics and configuration. They load the drawables that the framework names by class
 * through the class loader that loaded the app, as the base resources do.
 */
public class CustomResources extends Resources {

    public CustomResources(AssetManager assets, DisplayMetrics metrics, Configuration config) {
        super(CustomResources.class.getClassLoader());
        setImpl(new ResourcesImpl(assets, metrics, config, new DisplayAdjustments()));
    }
}
