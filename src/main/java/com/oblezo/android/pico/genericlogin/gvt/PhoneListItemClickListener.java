/*
 * Records a tapped phone-list entry. The item becomes the activity's selectedPhone, which
 * SubmitPhoneClickListener reads later. The tapped row is marked selected, and the adapter is
 * given the selected position.
 */
package com.oblezo.android.pico.genericlogin.gvt;

import android.view.View;
import android.widget.AdapterView;

import com.oblezo.android.pico.adapter.PhoneListAdapter;
import com.oblezo.android.pico.data.PhoneNumberItem;

final class PhoneListItemClickListener implements AdapterView.OnItemClickListener {
   final GVTLoginActivity activity;
   final PhoneListAdapter phoneListener;

   PhoneListItemClickListener(GVTLoginActivity activity, PhoneListAdapter adapter) {
      this.activity = activity;
      this.phoneListener = adapter;
   }

   @Override
   public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // The cast expects the list's items to be PhoneNumberItem objects; any other type throws
      // ClassCastException.
      PhoneNumberItem item = (PhoneNumberItem)parent.getItemAtPosition(position);
      this.activity.selectedPhone = item;
      view.setSelected(true);
      this.phoneListener.setSelectedPosition(position);
   }
}
