/*
 * Builds single-choice rows for a fixed list of languages, each showing its display name in one
 * colour resource; the checked row follows selectedPosition, which is set first from the language
 * code in use and later only when the list is selectable.
 */
package com.oblezo.android.pico.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.oblezo.android.pico.language.LanguageItem;

import java.util.List;

/**
 * The languages to choose from, each by its own name in the given colour; the one selected (at
 * first the language in use) is checked. In a selectable list the user's click moves the check.
 */
public final class LanguageListAdapter extends BaseAdapter {

    private final Context context;
    private final List<LanguageItem> languages;
    private final int textColorRes;
    private final boolean selectable;
    private int selectedPosition = -1;

    public LanguageListAdapter(Context context, List<LanguageItem> languages, String currentCode, int textColorRes,
            boolean selectable) {
        this.context = context;
        this.languages = languages;
        this.textColorRes = textColorRes;
        this.selectable = selectable;
        // The scan does not stop at a match, so with duplicate codes the last one wins; with no
        // match, or a null currentCode, selectedPosition stays -1 and no row is checked.
        for (int i = 0; i < languages.size(); i++) {
            if (languages.get(i).code.equals(currentCode)) {
                selectedPosition = i;
            }
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        // In a list that is not selectable the call is ignored, so the initial check stays;
        // nothing here tells the list to redraw.
        if (selectable) {
            selectedPosition = position;
        }
    }

    @Override
    public int getCount() {
        return languages.size();
    }

    @Override
    public Object getItem(int position) {
        return languages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        CheckedTextView row = (CheckedTextView) (view != null ? view
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, parent, false));
        row.setText(languages.get(position).displayName);
        // The colour is resolved from its resource on every bind.
        row.setTextColor(context.getResources().getColor(textColorRes));
        row.setChecked(position == selectedPosition);
        return row;
    }
}
