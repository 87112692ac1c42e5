/*
 * On confirmation, shows progress and has the shared SbbLoginHandler validate the stored
 * credentials using the activity's current loginMethod; cancelling is ignored.
 */
package com.oblezo.android.pico.login.sbb;

import com.oblezo.android.pico.paltel.PaltelCallback;

final class ConfirmCallback implements PaltelCallback {

	private final SBBLoginActivity activity;

  ConfirmCallback(SBBLoginActivity atvt) {
    activity = atvt;
  }

  @Override
  public final void onConfirm() {
    activity.showProgress();
    SbbLoginHandler.getInstance().validateStored(activity.loginMethod);
  }

  @Override
  public final void onCancel() {
    // nothing to do on cancel
  }

}
