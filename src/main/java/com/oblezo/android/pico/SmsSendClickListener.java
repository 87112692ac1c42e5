/*
 * Sends a composed SMS to each chosen recipient when the connection policy allows it, then closes
 * the compose screen. Sending runs in SmsSendTask. With exactly one recipient, the conversation
 * with that number is opened before the screen closes.
 */
package com.oblezo.android.pico;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.oblezo.android.pico.login.ConnectionPolicy;
import com.oblezo.android.pico.login.LoginState;
import com.oblezo.android.pico.adapter.Recipient;
import com.oblezo.log.ui.DialogHelper;

final class SmsSendClickListener implements View.OnClickListener {

    final SmsComposeActivity activity;
    final EditText input;

    SmsSendClickListener(SmsComposeActivity activity_, EditText input_) {
        activity = activity_;
        input = input_;
    }

    @Override
    public void onClick(final View v) {
        final int state = ConnectionPolicy.getDefaultCountryAccess();

        // Any other state shows an alert whose only button dismisses it, and nothing is sent.
        if (state == LoginState.ALLOWED) {
            final String text = input.getText().toString().trim();

            // Both a non-blank trimmed text and at least one recipient are needed. Otherwise the
            // click does nothing and the screen stays open.
            if (!text.equals("") && !activity.recipients.isEmpty()) {
                new SmsSendTask(activity).execute(text);

                // With two or more recipients no conversation is opened, because there is no
                // single number to show; the screen just closes.
                if (activity.recipients.size() == 1) {
                    activity.startActivity(new Intent(activity, SmsConversationActivity.class).putExtra("SMS",
                                                                                                       ((Recipient) activity.recipients.get(0)).number));
                }

                activity.finish();
            }
        }
        else {
            final DialogInterface.OnClickListener cancelhandler = new SmsComposeCancelListener(activity);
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
