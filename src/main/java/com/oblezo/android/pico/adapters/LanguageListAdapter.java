package com.oblezo.android.pico.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.oblezo.android.pico.language.LanguageItem;

import java.util.List;

/**
 * The languages by display name, one of them marked chosen: with selectCurrent, the one whose code
 * is given until the user picks another.
 */
public final class LanguageListAdapter extends ArrayAdapter<LanguageItem> {
    private final int textColor;
    private int selectedPosition = -1;

    public LanguageListAdapter(Context context, List<LanguageItem> languages, String languageCode, int textColorId,
            boolean selectCurrent) {
        super(context, android.R.layout.simple_list_item_single_choice, languages);
        textColor = context.getResources().getColor(textColorId);
        for (int i = 0; selectCurrent && i < languages.size(); i++) {
            if (languages.get(i).code.equals(languageCode)) {
                selectedPosition = i;
            }
        }
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).displayName);
        view.setTextColor(textColor);
        view.setChecked(position == selectedPosition);
        return view;
    }
}
