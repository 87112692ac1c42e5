package com.oblezo.android.pico.login;

import android.widget.TabHost;

/**
 * Keeps the start screen's tab manager on the tab in view.
 */
final class ConfigEntry implements TabHost.OnTabChangeListener {

    private final PicoStartTab tab;

    ConfigEntry(PicoStartTab tab) {
        this.tab = tab;
    }

    @Override
    public void onTabChanged(String tabId) {
        PicoStartTab.tabManager.setCurrentTab(tab.getCurrentTabInfo());
    }
}
