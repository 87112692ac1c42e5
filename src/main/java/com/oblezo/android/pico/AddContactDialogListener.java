package com.oblezo.android.pico;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * The add-contact menu: the first item adds a new contact with the number, the second adds the
 * number to a contact that the user picks, the third closes the menu.
 */
final class AddContactDialogListener implements DialogInterface.OnClickListener {
    private final BasePicoActivity activity;
    private final Intent intent;

    AddContactDialogListener(BasePicoActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                activity.startActivity(intent);
                break;
            case 1:
                activity.startActivity(new Intent(intent).putExtra("IS_ADD", false));
                break;
            default:
                dialog.dismiss();
                break;
        }
    }
}
