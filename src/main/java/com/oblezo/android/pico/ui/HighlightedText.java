package com.oblezo.android.pico.ui;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * A text with the part that matches a search query in its own colour. The query is matched
 * case-insensitively and across the separators of formatted numbers ("0501" finds "050-1234").
 * The match text, when given, is the full text that the shown one was cut or formatted from: the
 * query is highlighted only when it matches there too.
 */
public final class HighlightedText {

    private static final String SEPARATORS = " -()./";

    private final String text;
    private final String matchText;
    private String query = "";
    private int textColor = Color.BLACK;
    private int highlightColor = Color.BLUE;
    private HighlightStyle style = HighlightStyle.DEFAULT;
    private CharSequence result;

    public HighlightedText(String text) {
        this(text, text);
    }

    public HighlightedText(String text, String matchText) {
        this.text = text == null ? "" : text;
        this.matchText = matchText == null ? this.text : matchText;
        this.result = this.text;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setHighlightColor(int color) {
        highlightColor = color;
    }

    public void setQuery(String query) {
        this.query = query == null ? "" : query;
    }

    public void setStyle(HighlightStyle style) {
        this.style = style;
    }

    /** Colours the text: all of it in the text colour, the match in the highlight colour. */
    public void apply() {
        SpannableString s = new SpannableString(text);
        s.setSpan(new ForegroundColorSpan(textColor), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int[] range = find(matchText) == null ? null : find(text);
        if (range != null) {
            s.setSpan(new ForegroundColorSpan(highlightColor), range[0], range[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        result = s;
    }

    /** The text as apply() coloured it, or plain before apply(). */
    public CharSequence build() {
        return result;
    }

    // The start and end in s of the query's first match by the style, separators skipped; null when none.
    private int[] find(String s) {
        String q = strip(query.toLowerCase());
        if (q.length() == 0) {
            return null;
        }
        String lower = s.toLowerCase();
        for (int start = 0; start < lower.length(); start++) {
            if (SEPARATORS.indexOf(lower.charAt(start)) >= 0) {
                continue;
            }
            if (style == HighlightStyle.DEFAULT && start > 0 && !Character.isWhitespace(lower.charAt(start - 1))) {
                continue;
            }
            int i = start;
            int matched = 0;
            while (i < lower.length() && matched < q.length()) {
                char c = lower.charAt(i);
                if (c == q.charAt(matched)) {
                    matched++;
                } else if (matched == 0 || SEPARATORS.indexOf(c) < 0) {
                    break;
                }
                i++;
            }
            if (matched == q.length()) {
                return new int[] {start, i};
            }
        }
        return null;
    }

    private static String strip(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            if (SEPARATORS.indexOf(s.charAt(i)) < 0) {
                b.append(s.charAt(i));
            }
        }
        return b.toString();
    }
}
