package com.oblezo.android.pico.ui;

/**
 * Which matches of the filter a HighlightedText marks: the first, or every one.
 */
public enum HighlightStyle {
    DEFAULT,
    CONTAINS
}
