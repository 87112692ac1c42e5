/*
 * Turns a connection state change into a FirstRegisterRunnable posted on the tab's handler.
 * Nothing is posted while the handler is null.
 */
package com.oblezo.android.pico.login;

import com.oblezo.log.LogUtils;

final class LoginStateListener implements com.oblezo.android.pico.events.ConnectionStateListener {

  final PicoStartTab  tab;

  LoginStateListener (PicoStartTab picoStartTab) {
    this.tab = picoStartTab;
  }

  @Override
  public final void onStateChanged () {
    LogUtils.logDebug("PicoStartTab", "loginStateChangeGUI");

    if (tab.handler != null) {
      tab.handler.post(new FirstRegisterRunnable(this));
    }
  }
}
