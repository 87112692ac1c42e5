/*
 * In the background, stores and sends one text to each recipient of the compose screen. Afterwards
 * it shows a failure text on the UI thread if any send failed.
 */
package com.oblezo.android.pico;

import android.os.AsyncTask;

import com.oblezo.android.infra.AppContext;
import com.oblezo.android.pico.contacts.CallNameTable;
import com.oblezo.android.pico.contacts.CmmsClient;
import com.oblezo.android.pico.adapter.Recipient;
import com.oblezo.android.pico.paltel.PaltelSmsSender;
import com.oblezo.log.ui.DialogHelper;

import java.util.List;

final class SmsSendTask extends AsyncTask<String, Void, Boolean> {

    final SmsComposeActivity activity;
    String messageText;
    boolean allSent = true;

    SmsSendTask(SmsComposeActivity activity_) {
        activity = activity_;
    }

    @Override
    protected Boolean doInBackground(final String... params) {
        messageText = params[0];

        // Every recipient's message is stored first, so each has a messageId before any send
        // begins.
        for (final Recipient recipient : (List<Recipient>) activity.recipients) {
            final CmmsClient sub = new CmmsClient(recipient.number, System.currentTimeMillis(), true, true,
                    messageText);
            recipient.messageId = CallNameTable.getInstance().addMessage(sub);
        }

        // The table is saved after each send, once per recipient.
        for (final Recipient recipient : (List<Recipient>) activity.recipients) {
            final boolean sent = PaltelSmsSender.sendSms(recipient.number, messageText, recipient.messageId);
            // allSent only ever goes from true to false. With three recipients where only the
            // second fails, it becomes false and stays false, so one failure text shows.
            if (allSent && !sent)
                allSent = false;

            CallNameTable.save();
        }

        // Always true; the outcome is carried in allSent instead.
        return true;
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        super.onPostExecute(result);

        if (!allSent)
            DialogHelper.show(AppContext.getContext(), AppContext.getContext().getString(StringIds.jS));
    }
}
