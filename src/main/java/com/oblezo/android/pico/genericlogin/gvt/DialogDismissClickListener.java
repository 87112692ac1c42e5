/*
 * Button handler that asks its GVTDialogActivity to close with false, while the retry and OK
 * handlers pass true.
 */
package com.oblezo.android.pico.genericlogin.gvt;

import android.view.View;

final class DialogDismissClickListener implements View.OnClickListener {
   final GVTDialogActivity activity;

   DialogDismissClickListener(GVTDialogActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      this.activity.close(false);
   }
}
