/*
 * Dialog handler that cancels the dialog and closes the app with BasePicoStart.closeApp(true).
 */
package com.oblezo.android.pico.genericlogin.gvt;

import android.content.DialogInterface;

import com.oblezo.android.pico.login.BasePicoStart;

final class SkipStartClickListener implements DialogInterface.OnClickListener {
   @Override
   public final void onClick(DialogInterface dialog, int which) {
      dialog.cancel();
      BasePicoStart.closeApp(true);
   }
}
