/*
 * Swaps the input row's buttons as the text changes, treating whitespace-only text as empty. When
 * content sharing and image sending are both enabled, empty input hides the first button given to
 * setButtonVisibility and shows the other two, and any text does the reverse. With either feature
 * off, only the send button's clickability follows the text.
 */
package com.oblezo.android.pico.xmpp;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.oblezo.android.pico.FeatureFlags;
import com.oblezo.android.pico.StringIds;

/**
 * Shows the send button while the input holds text, and the attach and record buttons otherwise.
 */
final class MessageTextWatcher implements TextWatcher {
    final XMPPConversationActivity activity;

    MessageTextWatcher(XMPPConversationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Trimming makes input such as three spaces count as empty, so blank text cannot be sent.
        boolean empty = s.toString().trim().length() == 0;
        boolean attach = FeatureFlags.isResourceTrue(StringIds.featureContentSharing)
                && FeatureFlags.isResourceTrue(StringIds.featureSendImage);
        // Without both features no visibility is changed here; the send button only stops taking
        // clicks while the input is empty.
        if (!attach) {
            activity.sendButton.setClickable(!empty);
        } else if (empty) {
            activity.setButtonVisibility(View.GONE, View.VISIBLE, View.VISIBLE);
        } else {
            activity.setButtonVisibility(View.VISIBLE, View.GONE, View.GONE);
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
