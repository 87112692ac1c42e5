/*
 * Collects the address in each checked row of the invite screen's contact list and hands the list
 * to the invite manager, by e-mail or by number. It then closes the screen.
 */
package com.oblezo.android.pico;

import android.util.SparseBooleanArray;
import android.view.View;

import com.oblezo.android.pico.invite.InviteManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Invites the chosen contacts, by the screen's method.
 */
final class InviteClickListener implements View.OnClickListener {
    final InviteActivity activity;

    InviteClickListener(InviteActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        List<String> addresses = new ArrayList<String>();
        SparseBooleanArray checked = activity.contactList.getCheckedItemPositions();
        // A null checked-array skips the loop, and the invite then ends at the empty check below.
        for (int i = 0; checked != null && i < checked.size(); i++) {
            if (checked.valueAt(i)) {
                String row = (String) activity.contactList.getItemAtPosition(checked.keyAt(i));
                // The address is taken from after the row's last '<' up to, but not including, its
                // last character, so "Home <123>" gives "123". A row with no '<' loses only its
                // last character.
                addresses.add(row.substring(row.lastIndexOf('<') + 1, row.length() - 1));
            }
        }
        if (addresses.isEmpty()) {
            return;
        }
        // Any method other than EMAIL, SMS included, invites by number.
        if (activity.inviteMethod == InviteMethod.EMAIL) {
            InviteManager.getInstance().inviteByEmail(addresses);
        } else {
            InviteManager.getInstance().inviteByNumber(addresses);
        }
        activity.finish();
    }
}
