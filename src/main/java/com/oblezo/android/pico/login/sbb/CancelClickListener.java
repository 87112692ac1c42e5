/*
 * Handles a click by showing the activity's progress indicator, then asking the shared
 * SbbLoginHandler instance to refresh the session.
 */
package com.oblezo.android.pico.login.sbb;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
  private final SBBLoginActivity activity;

  CancelClickListener(SBBLoginActivity atvt) {
    activity = atvt;
  }

  @Override
  public final void onClick(View view) {
    activity.showProgress();
    SbbLoginHandler.getInstance().refreshSession();
  }
}
