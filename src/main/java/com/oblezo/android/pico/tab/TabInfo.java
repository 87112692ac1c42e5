package com.oblezo.android.pico.tab;

/**
 * One tab of the start screen: the activity it hosts, its key and its position in the tab host.
 */
public final class TabInfo {

    private final Class tabClass;
    private final String key;
    private final int index;

    public TabInfo(Class tabClass, String key, int index) {
        this.tabClass = tabClass;
        this.key = key;
        this.index = index;
    }

    public Class getTabClass() {
        return tabClass;
    }

    public int getIndex() {
        return index;
    }
}
