/*
 * Dialog handler that stores DISPLAY_UPDATE_MSG as false before it cancels the dialog and resumes
 * the GVT login flow, so the flag is already saved when the flow continues.
 */
package com.oblezo.android.pico.genericlogin.gvt;

import android.content.DialogInterface;

import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;

final class DismissUpdateClickListener implements DialogInterface.OnClickListener {
   @Override
   public final void onClick(DialogInterface dialog, int which) {
      Prefs.setBoolean(PrefKey.DISPLAY_UPDATE_MSG, false);
      dialog.cancel();
      GVTLoginFlow.getInstance().resume();
   }
}
