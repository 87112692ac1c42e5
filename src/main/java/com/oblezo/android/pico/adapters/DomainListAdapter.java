/*
 * Shows Domain objects in single-choice rows, replacing the text with each domain's name and the
 * colour with one fixed colour.
 */
package com.oblezo.android.pico.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.ixlator.android.cmms.api.Domain;

import java.util.List;

/**
 * The server's domains by name, one of them marked chosen.
 */
public final class DomainListAdapter extends ArrayAdapter<Domain> {
    private final int textColor;
    /**
     * -1 means no row is checked.
     */
    private int selectedPosition = -1;

    public DomainListAdapter(Context context, List<Domain> domains, int textColorId) {
        super(context, android.R.layout.simple_list_item_single_choice, domains);
        // The colour resource is resolved once here, so every row uses the same value.
        textColor = context.getResources().getColor(textColorId);
    }

    public void setSelectedPosition(int position) {
        // Unlike PhoneListAdapter this does not notify the list, so the check moves only when rows
        // are next redrawn.
        selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getName());
        view.setTextColor(textColor);
        view.setChecked(position == selectedPosition);
        return view;
    }
}
