package com.oblezo.android.pico.tab;

/**
 * The start screen's current tab and whether the screen is resumed, for the hosted screens that
 * act only while they are the tab in view.
 */
public final class TabManager {

    private TabInfo currentTab;
    private boolean resumed;

    public TabManager() {
    }

    public TabManager(TabInfo currentTab) {
        this.currentTab = currentTab;
    }

    public TabInfo getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(TabInfo currentTab) {
        this.currentTab = currentTab;
    }

    public void setResumed(boolean resumed) {
        this.resumed = resumed;
    }
}
