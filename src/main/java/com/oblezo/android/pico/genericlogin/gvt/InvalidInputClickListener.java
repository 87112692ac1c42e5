package com.oblezo.android.pico.genericlogin.gvt;

import android.content.DialogInterface;

/**
 * OK on an invalid e-mail or phone: the form stays for another try.
 */
final class InvalidInputClickListener implements DialogInterface.OnClickListener {
   final LoginSubmitClickListener owner;

   InvalidInputClickListener(LoginSubmitClickListener owner) {
      this.owner = owner;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
   }
}
