/*
 * Reacts to a dialog callback from the login screen: cancelling closes the whole app, while
 * confirming does nothing.
 */
package com.oblezo.android.pico.login;

import com.oblezo.android.pico.paltel.PaltelCallback;

final class CmmsLoginListener implements PaltelCallback {

  final BaseCmmsLoginActivity  activity;

  CmmsLoginListener (BaseCmmsLoginActivity loginActivity) {
    this.activity = loginActivity;
  }

  @Override
  public final void onCancel() {
    BasePicoStart.closeApp(true);
  }

  @Override
  public final void onConfirm() {
  }
}
