/*
 * Runs on the tab's handler and rebuilds the tabs after a language change.
 */
package com.oblezo.android.pico.login;

final class TabRefreshRunnable implements Runnable {

  final TabRefreshListener  listener;

  TabRefreshRunnable (TabRefreshListener tabRefreshListener) {
    this.listener = tabRefreshListener;
  }

  @Override
  public final void run () {
    listener.tab.resetTabs();
  }
}
