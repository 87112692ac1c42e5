/*
 * Dialog handler that cancels the dialog, lets a GVTLoginActivity host prepare its next step, and
 * then resumes the GVT login flow; for any other activity only the resume happens.
 */
package com.oblezo.android.pico.genericlogin.gvt;

import android.app.Activity;
import android.content.DialogInterface;

final class LoginCancelClickListener implements DialogInterface.OnClickListener {
   final Activity activity;

   LoginCancelClickListener(Activity activity) {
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
