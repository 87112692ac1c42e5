/*
 * On confirmation, shows progress and has the shared SbbLoginHandler run signup again from stored
 * data through signupStored; cancelling leaves everything unchanged.
 */
package com.oblezo.android.pico.login.sbb;

import com.oblezo.android.pico.paltel.PaltelCallback;

final class RetryCallback implements PaltelCallback {

	private final SBBLoginActivity activity;

  RetryCallback(SBBLoginActivity atvt) {
    activity = atvt;
  }

  @Override
  public final void onConfirm() {
	    activity.showProgress();
	    SbbLoginHandler.getInstance().signupStored();
  }

  @Override
  public final void onCancel() {
    // nothing to do on cancel
  }

}
