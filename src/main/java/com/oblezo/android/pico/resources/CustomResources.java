package com.oblezo.android.pico.resources;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.ResourcesImpl;
import android.util.DisplayMetrics;
import android.view.DisplayAdjustments;

import com.oblezo.android.pico.language.LanguageFile;
import com.oblezo.android.pico.language.LanguageFileStore;

/**
 * The resources that PhApp hands out in place of the base ones, built once from the base assets,
 * display metrics and configuration. They load the drawables that the framework names by class
 * through the class loader that loaded the app, as the base resources do. Their texts are those of
 * the language file in use, by resource name, and the built-in ones where the file has none.
 */
public class CustomResources extends Resources {

    public CustomResources(AssetManager assets, DisplayMetrics metrics, Configuration config) {
        super(CustomResources.class.getClassLoader());
        setImpl(new ResourcesImpl(assets, metrics, config, new DisplayAdjustments()));
    }

    @Override
    public CharSequence getText(int id) throws NotFoundException {
        LanguageFile file = LanguageFileStore.getInstance().getCurrentFile();
        String text = file == null ? null : file.getText(LanguageFileStore.getInstance().getResourceName(id));
        return text != null ? text : super.getText(id);
    }
}
