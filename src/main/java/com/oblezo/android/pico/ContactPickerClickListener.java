/*
 * Starts ContactListActivity for a result, passing ContactAction.PHONE_NUMBER as the result type
 * and the string of ContactSource.NATIVE as the screen type.
 */
package com.oblezo.android.pico;

import android.content.Intent;
import android.view.View;

final class ContactPickerClickListener implements View.OnClickListener {

    final SmsComposeActivity activity;

    ContactPickerClickListener(SmsComposeActivity activity_) {
        activity = activity_;
    }

    @Override
    public void onClick(final View v) {
        final Intent intent = new Intent(activity, ContactListActivity.class);
        intent.putExtra("contact_result_type", ContactAction.PHONE_NUMBER);
        intent.putExtra("screenType", ContactSource.NATIVE.toString());
        // The reply arrives in the activity's onActivityResult under request code 233, so that
        // handler must check for the same code.
        activity.startActivityForResult(intent, 233);
    }
}
