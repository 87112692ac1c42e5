/*
 * Accepts an offered update. It records the acceptance with UpdateManager, opens the update URL
 * through a VIEW intent, and then closes the app through BasePicoStart.
 */
package com.oblezo.android.pico.genericlogin.gvt;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.oblezo.android.pico.login.BasePicoStart;
import com.oblezo.android.pico.login.UpdateManager;

final class OpenUrlClickListener implements DialogInterface.OnClickListener {
   final Activity activity;

   OpenUrlClickListener(Activity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      UpdateManager.onUpdateAccepted();
      String url = UpdateManager.getUpdateUrl();
      Uri uri = Uri.parse(url);
      Intent intent = new Intent("android.intent.action.VIEW", uri);
      // The viewer is launched from this activity before closeApp runs.
      this.activity.startActivity(intent);
      BasePicoStart.closeApp(true);
   }
}
