/*
 * Handles a pick in the account choice dialog of the add-contact screen. Item 0 selects the
 * default account, an item labelled cancel closes the screen, and any other item selects a SIM
 * entry when SIM selection is in use. Every pick ends by cancelling the dialog and refreshing the
 * status icon, including the cancel path.
 */
package com.oblezo.android.pico.upc;

import android.content.DialogInterface;

import com.oblezo.android.pico.ResIds;

final class ChoiceDialogClickListener implements DialogInterface.OnClickListener {
    final AddContactActivity activity;
    /**
     * The only constructor sets this to false, so case 1 never takes the read-only branch and
     * behaves like the default case.
     */
    final boolean flag;
    final CharSequence[] items;
    /**
     * The only constructor sets this to 1, so item n maps to SIM entry n minus 1, because item 0
     * is the default account.
     */
    final int offset;

    ChoiceDialogClickListener(final AddContactActivity addcontactactivity, final CharSequence[] items) {
        this.activity = addcontactactivity;
        this.flag = false;
        this.items = items;
        this.offset = 1;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        switch (n) {
            default: {
                // Cancel is recognised by its label text, not by its position, so it can sit at
                // any index.
                if (this.items[n].equals(this.activity.getString(ResIds.cancelLabel))) {
                    dialogInterface.cancel();
                    this.activity.finish();
                    break;
                }
                this.activity.readOnly = false;
                // For example, tapping item 3 selects SIM entry 2.
                final int n2 = n - this.offset;
                if (this.activity.useSimHelper) {
                    this.activity.simHelper.select(n2);
                    this.activity.nameView.setText(this.activity.simHelper.getSelectedName());
                    break;
                }
                break;
            }
            case 0: {
                this.activity.readOnly = false;
                this.activity.nameView.setText(this.activity.getString(ResIds.defaultAccountLabel));
                break;
            }
            case 1: {
                if (this.flag) {
                    this.activity.readOnly = true;
                    this.activity.nameView.setText(this.activity.getString(ResIds.readOnlyAccountLabel));
                    break;
                }
                if (this.items[n].equals(this.activity.getString(ResIds.cancelLabel))) {
                    dialogInterface.cancel();
                    this.activity.finish();
                    break;
                }
                this.activity.readOnly = false;
                // For example, item 1 selects SIM entry 0.
                final int n3 = n - this.offset;
                if (this.activity.useSimHelper) {
                    this.activity.simHelper.select(n3);
                    this.activity.nameView.setText(this.activity.simHelper.getSelectedName());
                    break;
                }
                break;
            }
        }
        dialogInterface.cancel();
        this.activity.refreshStatusIcon();
    }
}
