/*
 * Retry handler that cancels the dialog, has a GVTLoginActivity host prepare its next step, and
 * resumes the GVT login flow; other activities get only the resume.
 */
package com.oblezo.android.pico.genericlogin.gvt;

import android.app.Activity;
import android.content.DialogInterface;

final class LoginRetryClickListener implements DialogInterface.OnClickListener {
   final Activity activity;

   LoginRetryClickListener(Activity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      dialog.cancel();
      if(this.activity instanceof GVTLoginActivity) {
         ((GVTLoginActivity)this.activity).prepareNextStep();
      }

      GVTLoginFlow.getInstance().resume();
   }
}
