/*
 * Button handler that closes its GVTDialogActivity with true, the same call the OK handler makes;
 * the dismiss handler passes false.
 */
package com.oblezo.android.pico.genericlogin.gvt;

import android.view.View;

final class DialogRetryClickListener implements View.OnClickListener {
   final GVTDialogActivity activity;

   DialogRetryClickListener(GVTDialogActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      this.activity.close(true);
   }
}
