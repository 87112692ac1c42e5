/*
 * Click handler that shows the codec manager's second codec list in the list view and sets the
 * status text to that list's title. It matches the first and third handlers except for the list
 * and title it uses.
 */
package com.oblezo.android.pico;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.oblezo.android.pico.adapters.CodecListAdapter;
import com.oblezo.android.pico.codecs.CodecManager;

import java.util.List;

final class CodecListSecondClickListener implements View.OnClickListener {
    private final TextView statusText;

    private final ListView listView;

    private final CodecActivity activity;
    CodecListSecondClickListener(CodecActivity activity, ListView listView, TextView statusText) {
        this.activity = activity;
        this.listView = listView;
        this.statusText = statusText;
    }

    public final void onClick(View paramView) {
        // A new adapter is built on every click around the singleton's second list field, instead
        // of reusing the adapter already set.
        List codecs = CodecManager.getInstance().secondCodecs;
        CodecListAdapter adapter = new CodecListAdapter(activity, codecs);
        listView.setAdapter(adapter);
        // The title is set after the adapter, from a string resource id.
        statusText.setText(ResIds.codecListSecondTitle);
    }
}
