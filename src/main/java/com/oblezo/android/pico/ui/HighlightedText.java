package com.oblezo.android.pico.ui;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * A text with the matches of a filter (ignoring case) in the highlight colour and the rest in the
 * regular one; apply builds it, getText gives it.
 */
public final class HighlightedText {
    private final String text;
    private final String matchText;
    private String filter = "";
    private int regularColor;
    private int highlightColor;
    private HighlightStyle style = HighlightStyle.DEFAULT;
    private SpannableString result;

    public HighlightedText(String text) {
        this(text, text);
    }

    /** matchText: where the filter is looked for, the text itself or its longer original. */
    public HighlightedText(String text, String matchText) {
        this.text = text == null ? "" : text;
        this.matchText = matchText == null ? this.text : matchText;
    }

    public void setRegularColor(int color) {
        regularColor = color;
    }

    public void setHighlightColor(int color) {
        highlightColor = color;
    }

    public void setFilterText(String filter) {
        this.filter = filter == null ? "" : filter;
    }

    public void setStyle(HighlightStyle style) {
        this.style = style;
    }

    public void apply() {
        result = new SpannableString(text);
        result.setSpan(new ForegroundColorSpan(regularColor), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (filter.length() == 0) {
            return;
        }
        String lower = matchText.toLowerCase();
        String f = filter.toLowerCase();
        int at = lower.indexOf(f);
        while (at >= 0 && at + f.length() <= text.length()) {
            result.setSpan(new ForegroundColorSpan(highlightColor), at, at + f.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            at = style == HighlightStyle.CONTAINS ? lower.indexOf(f, at + f.length()) : -1;
        }
    }

    public CharSequence getText() {
        if (result == null) {
            apply();
        }
        return result;
    }
}
