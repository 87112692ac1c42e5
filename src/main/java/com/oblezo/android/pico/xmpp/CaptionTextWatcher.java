package com.oblezo.android.pico.xmpp;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * While the caption changes, the contact is told that we are writing.
 */
final class CaptionTextWatcher implements TextWatcher {
    final XmppAttachingActivity activity;

    CaptionTextWatcher(XmppAttachingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // The pending flag lets access$1400 be called with true only on the first change of a run;
        // later changes skip it until pending is false again.
        if (!activity.pending) {
            activity.pending = true;
            XmppAttachingActivity.access$1400(activity, true);
        }
        // access$1800 runs on every change, whether or not pending was just set.
        XmppAttachingActivity.access$1800(activity);
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }
}
