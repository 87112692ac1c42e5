package com.oblezo.android.pico.ui;

/**
 * One choice of a QuickActionMenu: its id and title.
 */
public final class QuickActionItem {
    private final int id;
    private final String title;

    QuickActionItem(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return title;
    }
}
