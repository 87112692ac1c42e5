package com.oblezo.android.pico.xmpp;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Shows the contacts that match the typed text, and the text itself when it is a number.
 */
final class SearchTextWatcher implements TextWatcher {
    final XmppSearchContactsListActivity activity;

    SearchTextWatcher(XmppSearchContactsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        String query = s.toString().trim();
        activity.adapter.filter(query);
        XmppSearchContactsListActivity.access$1200(activity, query);
        activity.isRtlLanguage();
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
