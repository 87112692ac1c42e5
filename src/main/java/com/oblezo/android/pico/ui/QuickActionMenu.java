/*
 * Builds a PopupMenu anchored at a view and keeps a parallel list of QuickActionItem, so that a
 * clicked menu entry maps back to its item by id. Call create first, then addItem for each choice
 * and setListener, then show.
 */
package com.oblezo.android.pico.ui;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * A short menu of choices shown at a view, as a popup menu; the listener hears the choice.
 */
public final class QuickActionMenu implements PopupMenu.OnMenuItemClickListener {
    private final PopupMenu popup;
    private final List<QuickActionItem> items = new ArrayList<QuickActionItem>();
    private QuickActionListener listener;

    private QuickActionMenu(Activity activity, View anchor) {
        popup = new PopupMenu(activity, anchor);
        popup.setOnMenuItemClickListener(this);
    }

    public static QuickActionMenu create(Activity activity, View anchor) {
        return new QuickActionMenu(activity, anchor);
    }

    public void setListener(QuickActionListener listener) {
        this.listener = listener;
    }

    public void addItem(int id, String title) {
        items.add(new QuickActionItem(id, title));
        // The order argument is the list's new size (1 for the first item, 2 for the second), so
        // the entries appear in the order they were added.
        popup.getMenu().add(0, id, items.size(), title);
    }

    public void show() {
        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // The first item whose id matches wins, so a duplicate id reaches only the earlier item.
        // The method returns false when there is no listener or no match.
        for (QuickActionItem item : items) {
            if (item.getId() == menuItem.getItemId()) {
                return listener != null && listener.onItemClicked(item);
            }
        }
        return false;
    }
}
