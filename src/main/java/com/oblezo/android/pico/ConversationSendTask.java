/*
 * Stores an outgoing message in CallNameTable, sends it through PaltelSmsSender, and shows a
 * failure text on the UI thread if sending fails. The stored entry stays even when the send fails.
 */
package com.oblezo.android.pico;

import android.os.AsyncTask;

import com.oblezo.android.infra.AppContext;
import com.oblezo.android.pico.contacts.CallNameTable;
import com.oblezo.android.pico.contacts.CmmsClient;
import com.oblezo.android.pico.paltel.PaltelSmsSender;
import com.oblezo.log.ui.DialogHelper;

final class ConversationSendTask extends AsyncTask<String, Void, Boolean> {

    final SmsConversationActivity activity;
    String messageText;
    boolean sent = true;

    ConversationSendTask(SmsConversationActivity activity_) {
        activity = activity_;
    }

    @Override
    protected Boolean doInBackground(final String... params) {
        messageText = params[0];

        final CmmsClient sub = new CmmsClient(activity.phoneNumber, System.currentTimeMillis(), true, true,
                messageText);
        // The message is added before sending so that the id it returns can go with the send.
        final long messageId = CallNameTable.getInstance().addMessage(sub);
        sent = PaltelSmsSender.sendSms(activity.phoneNumber, messageText, messageId);

        // The table is saved whether or not the send succeeded.
        CallNameTable.save();
        return true;
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        super.onPostExecute(result);

        // sent is written in doInBackground and read here after that has finished; false shows the
        // failure text.
        if (!sent)
            DialogHelper.show(AppContext.getContext(), AppContext.getContext().getString(StringIds.jS));
    }
}
