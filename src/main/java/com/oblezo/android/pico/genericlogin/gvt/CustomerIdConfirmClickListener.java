/*
 * Handles a dialog confirmation by closing the dialog, reading the stored UPC customer ID, passing
 * it with false to AppPrefs.setUpcActivate, and reporting a successful login to the GVT login
 * flow's listener.
 */
package com.oblezo.android.pico.genericlogin.gvt;

import android.content.DialogInterface;

import com.oblezo.android.pico.login.LoginStatus;
import com.oblezo.android.pico.prefs.AppPrefs;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;

final class CustomerIdConfirmClickListener implements DialogInterface.OnClickListener {
   @Override
   public final void onClick(DialogInterface dialog, int which) {
      dialog.cancel();
      String customerId = Prefs.getString(PrefKey.UPC_CUSTOMER_ID);
      AppPrefs.setUpcActivate(customerId, false);
      GVTLoginFlow.getInstance().getListener().onLoginFinished(LoginStatus.SUCCESS);
   }
}
