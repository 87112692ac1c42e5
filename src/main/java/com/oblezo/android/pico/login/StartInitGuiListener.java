/*
 * When start asks for GUI initialisation, logs the request and builds the tab's GUI through
 * initGui.
 */
package com.oblezo.android.pico.login;

import com.oblezo.log.LogUtils;

final class StartInitGuiListener implements StartListener {

  final PicoStartTab  tab;

  StartInitGuiListener (PicoStartTab picoStartTab) {
    this.tab = picoStartTab;
  }

  @Override
  public final void onStartInitGui () {
    LogUtils.logDebug("PicoStartTab", "startInitGui");
    tab.initGui();
  }
}
