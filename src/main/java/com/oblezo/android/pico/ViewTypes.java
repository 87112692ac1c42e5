package com.oblezo.android.pico;

/**
 * The kinds of the layout views whose texts the screens translate from the language file.
 */
enum ViewTypes {
    textview,
    edittext
}
