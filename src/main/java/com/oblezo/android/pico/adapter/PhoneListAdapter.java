/*
 * Renders phone numbers as rows of the platform single-choice layout, checking only the row at the
 * stored position.
 */
package com.oblezo.android.pico.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.oblezo.android.pico.data.PhoneNumberItem;

import java.util.List;

/**
 * The phone numbers to choose from, the chosen one marked.
 */
public final class PhoneListAdapter extends ArrayAdapter<PhoneNumberItem> {
    /**
     * -1 matches no position, so no row is checked until setSelectedPosition is called.
     */
    private int selectedPosition = -1;

    public PhoneListAdapter(Context context, List<PhoneNumberItem> phones) {
        super(context, android.R.layout.simple_list_item_single_choice, phones);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Redraws the visible rows so the old check clears and the new one appears.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
        view.setChecked(position == selectedPosition);
        return view;
    }
}
