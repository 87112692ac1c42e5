/*
 * Supplies tutorial fragments to FragmentPagerAdapter, mapping positions 0, 1 and 2 to the Wi-Fi,
 * phone and computer fragments.
 */
package com.oblezo.android.pico.genericlogin.gvt;

import android.support.v4.app.Fragment;

final class TutorialPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
   final GVTTutorialActivity activity;

   public TutorialPagerAdapter(GVTTutorialActivity activity, android.support.v4.app.FragmentManager fragmentManager) {
      super(fragmentManager);
      this.activity = activity;
   }

   @Override
   public final Fragment getItem(int position) {
      Fragment fragment;
      switch(position) {
      case 0:
         fragment = new GVTTutorialFragmentWifi();
         break;
      case 1:
         fragment = new GVTTutorialFragmentPhone();
         break;
      case 2:
         fragment = new GVTTutorialFragmentComputer();
         break;
      // Positions outside 0 to 2 fall back to the Wi-Fi page, and getCount keeps the pager inside
      // that range.
      default:
         fragment = new GVTTutorialFragmentWifi();
      }

      return fragment;
   }

   /**
    * The three pages: Wifi, phone, computer.
    */
   @Override
   public final int getCount() {
      return 3;
   }
}
