package com.oblezo.rules;

/**
 * A number rewriting rule: a number matching the pattern loses its first stripLength characters
 * and gets the prefix in their place.
 */
public class NumberRule {

    private String pattern;
    private int stripLength;
    private String prefix;

    public String getPattern() {
        return pattern;
    }

    public int getStripLength() {
        return stripLength;
    }

    public String getPrefix() {
        return prefix;
    }
}
