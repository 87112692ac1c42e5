package com.oblezo.android.pico.ui;

/**
 * Told which choice of a QuickActionMenu was picked; true when it was handled.
 */
public interface QuickActionListener {
    boolean onItemClicked(QuickActionItem item);
}
