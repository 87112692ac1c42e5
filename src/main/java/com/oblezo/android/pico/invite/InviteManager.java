/*
 * Both methods start an activity from the application context, so FLAG_ACTIVITY_NEW_TASK is added.
 * The e-mail path leaves the mail app to the system through ACTION_SEND. The SMS path passes the
 * numbers and the text as extras to SmsComposeActivity.
 */
package com.oblezo.android.pico.invite;

import android.content.Intent;

import com.oblezo.android.infra.AppContext;
import com.oblezo.android.pico.SmsComposeActivity;
import com.oblezo.android.pico.StringIds;

import java.util.ArrayList;
import java.util.List;

/**
 * Invites contacts to the app with the invitation text: by e-mail through the device's mail app,
 * or by SMS through the app's SMS screen.
 */
public final class InviteManager {

    private static InviteManager instance;

    private InviteManager() {
    }

    public static synchronized InviteManager getInstance() {
        if (instance == null) {
            instance = new InviteManager();
        }
        return instance;
    }

    public final void inviteByEmail(List<String> emails) {
        // The list becomes a String array because EXTRA_EMAIL takes an array; an empty list gives
        // an empty recipient array.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("plain/text")
                .putExtra(Intent.EXTRA_EMAIL, emails.toArray(new String[emails.size()]))
                .putExtra(Intent.EXTRA_TEXT, AppContext.getContext().getString(StringIds.invite_text));
        AppContext.getContext().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public final void inviteByNumber(List<String> numbers) {
        // The numbers are copied into an ArrayList because putStringArrayListExtra takes only that
        // type; they are stored under the key LIST.
        Intent intent = new Intent(AppContext.getContext(), SmsComposeActivity.class)
                .putStringArrayListExtra("LIST", new ArrayList<String>(numbers))
                .putExtra("TEXT", AppContext.getContext().getString(StringIds.invite_text));
        AppContext.getContext().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
