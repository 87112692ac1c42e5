/*
 * Runs the choices of the dial pad edit menu. Item 0 copies the typed number to the clipboard, and
 * item 1 appends the text of the clipboard's first item to the number. The dialog is cancelled
 * after any choice, including indexes that have no case.
 */
package com.oblezo.android.pico;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;

final class DialPadMenuClickListener implements DialogInterface.OnClickListener {
    final DialPadActivity activity;

    DialPadMenuClickListener(DialPadActivity dialPadActivity) {
        this.activity = dialPadActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                // Copy the dialed number
                FeatureFlags.copyToClipboard(this.activity.numberInput.getText().toString());
                break;
            case 1:
                // Paste from the clipboard
                ClipboardManager clipboard = (ClipboardManager) this.activity.getSystemService("clipboard");
                // Pasting is skipped when there is no clip, when its first item has no text, or
                // when that text is empty.
                if (clipboard.hasPrimaryClip()) {
                    ClipData clip = clipboard.getPrimaryClip();
                    if (clip.getItemAt(0).getText() != null) {
                        clip.getItemAt(0).getText().toString();
                        // coerceToText turns the item into a plain string that can be appended.
                        String inputText = clip.getItemAt(0).coerceToText(this.activity).toString();
                        if (!inputText.equals("")) {
                            this.activity.appendToInput(inputText);
                            break;
                        }
                    }
                }
                break;
        }
        dialog.cancel();
    }
}
