/*
 * On a language change, posts a TabRefreshRunnable to the tab's handler so the tabs are rebuilt
 * there. Nothing is posted while the handler is null.
 */
package com.oblezo.android.pico.login;

import com.oblezo.android.pico.language.LanguageChangeListener;

final class TabRefreshListener implements LanguageChangeListener {

  final PicoStartTab  tab;

  TabRefreshListener (PicoStartTab picoStartTab) {
    this.tab = picoStartTab;
  }

  @Override
  public final void onLanguageChanged () {
    if (tab.handler != null) {
      tab.handler.post(new TabRefreshRunnable(this));
    }
  }
}
