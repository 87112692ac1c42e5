/*
 * Sends the typed text of a conversation screen when the connection policy allows it, and shows an
 * alert otherwise. Sending runs in ConversationSendTask, off the UI thread, while the input is
 * cleared at once.
 */
package com.oblezo.android.pico;

import android.content.DialogInterface;
import android.view.View;

import com.oblezo.android.pico.login.ConnectionPolicy;
import com.oblezo.android.pico.login.LoginState;
import com.oblezo.log.ui.DialogHelper;

final class ConversationSendClickListener implements View.OnClickListener {

    final SmsConversationActivity activity;

    ConversationSendClickListener(SmsConversationActivity activity_) {
        activity = activity_;
    }

    @Override
    public void onClick(final View v) {
        final int state = ConnectionPolicy.getDefaultCountryAccess();

        // Any state other than LoginState.ALLOWED takes the alert branch, so nothing is stored or
        // sent.
        if (state == LoginState.ALLOWED) {
            final String text = activity.input.getText().toString().trim();

            // The text is trimmed first, so text made only of spaces counts as empty and is
            // ignored.
            if (!text.equals("")) {
                new ConversationSendTask(activity).execute(text);
                activity.input.setText("");
                DialogHelper.hideKeyboard(activity, activity.findViewById(ViewIds.dg));
            }
        }
        else {
            // The alert has a single button, and it only dismisses the dialog.
            final DialogInterface.OnClickListener cancelhandler = new ConversationCancelListener(activity);
            final String alertTitle = activity.getString(StringIds.jP);
            DialogHelper.showDialog(activity,
            		alertTitle,
                    activity.getString(StringIds.jO),
                    cancelhandler,
                    activity.getString(StringIds.hd),
                    null,
                    null,
                    android.R.drawable.ic_dialog_alert
            );
        }
    }
}
