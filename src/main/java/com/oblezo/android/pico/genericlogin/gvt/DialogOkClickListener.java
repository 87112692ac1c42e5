package com.oblezo.android.pico.genericlogin.gvt;

import android.view.View;

final class DialogOkClickListener implements View.OnClickListener {
   final GVTDialogActivity activity;

   DialogOkClickListener(GVTDialogActivity activity) {
      this.activity = activity;
   }

   /**
    * Passes true to close, exactly as the retry button does.
    */
   @Override
   public final void onClick(View view) {
      this.activity.close(true);
   }
}
