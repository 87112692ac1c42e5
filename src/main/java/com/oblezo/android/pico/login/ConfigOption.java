package com.oblezo.android.pico.login;

import android.view.View;
import android.widget.TabWidget;

/**
 * A tab's icon in icons-only mode: clicking it selects the tab whose indicator holds the icon.
 */
final class ConfigOption implements View.OnClickListener {

    private final PicoStartTab tab;
    private final View tabIndicator;

    ConfigOption(PicoStartTab tab, View tabIndicator) {
        this.tab = tab;
        this.tabIndicator = tabIndicator;
    }

    @Override
    public void onClick(View view) {
        TabWidget widget = tab.tabHost.getTabWidget();
        for (int i = 0; i < widget.getTabCount(); i++) {
            if (widget.getChildTabViewAt(i) == tabIndicator) {
                tab.tabHost.setCurrentTab(i);
                return;
            }
        }
    }
}
