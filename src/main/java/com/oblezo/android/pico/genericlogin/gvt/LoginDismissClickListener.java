/*
 * Cancels the dialog, calls prepareNextStep when the host is a GVTLoginActivity, and resumes the
 * GVT login flow, the same steps the cancel and retry handlers take.
 */
package com.oblezo.android.pico.genericlogin.gvt;

import android.app.Activity;
import android.content.DialogInterface;

final class LoginDismissClickListener implements DialogInterface.OnClickListener {
   final Activity activity;

   LoginDismissClickListener(Activity activity) {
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
