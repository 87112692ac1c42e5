/*
 * Submits the phone chosen in a GVTLoginActivity. It stores the number, prepares the next step and
 * notifies the GVT login flow; with no selection the click does nothing.
 */
package com.oblezo.android.pico.genericlogin.gvt;

import android.view.View;

import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;

final class SubmitPhoneClickListener implements View.OnClickListener {
   final GVTLoginActivity activity;

   SubmitPhoneClickListener(GVTLoginActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      if(this.activity.selectedPhone != null) {
         // A selected item with a null number still advances the flow, but the stored
         // GVT_LOGIN_PHONE_NUMBER keeps its previous value.
         if(this.activity.selectedPhone.getNumber() != null) {
            String number = this.activity.selectedPhone.getNumber();
            Prefs.setString(PrefKey.GVT_LOGIN_PHONE_NUMBER, number);
         }

         this.activity.prepareNextStep();
         GVTLoginFlow.getInstance().onPhoneNumberSelected();
      }

   }
}
