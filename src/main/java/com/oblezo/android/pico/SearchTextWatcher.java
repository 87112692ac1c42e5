/*
 * Refilters the contact list after every edit of the search box.
 */
package com.oblezo.android.pico;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.oblezo.android.pico.adapters.ListCache;

final class SearchTextWatcher implements TextWatcher {
    final ContactListActivity activity;
    final EditText searchBox;

    SearchTextWatcher(ContactListActivity activity, EditText editText) {
        this.activity = activity;
        this.searchBox = editText;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        ListCache.clear();
        // filterText is saved on the activity so that ContactLoadTask2 reapplies it when the list
        // reloads.
        this.activity.filterText = this.searchBox.getText().toString();
        this.activity.adapter.filter(this.activity.filterText);
        // The list jumps to the top and the empty view is updated, since the filtered set may be
        // shorter or empty.
        this.activity.listView.setSelection(0);
        this.activity.listView.invalidate();
        ContactListActivity.updateEmptyView(this.activity);
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
