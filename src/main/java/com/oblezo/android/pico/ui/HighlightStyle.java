package com.oblezo.android.pico.ui;

/**
 * Where HighlightedText looks for the query: at the start of the text or of one of its words
 * (DEFAULT), or anywhere (CONTAINS).
 */
public enum HighlightStyle {
    DEFAULT,
    CONTAINS
}
