/*
 * Sets up the base contact adapter for the address book list: bind wires the taps, and a context
 * menu listener is installed on the same list view.
 */
package com.oblezo.android.pico.adapters;

import android.content.Context;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.oblezo.android.pico.StringIds;

import java.util.List;

/**
 * The address book's contacts (ContactInfo items). A long press opens the row's context menu:
 * the secondary callback's title and the favourite item (1041).
 */
public final class NativeContactAdapter extends ContactListAdapter {

    public NativeContactAdapter(Context context, List items, int defaultPhoto, boolean detailsMode,
            ListView listView) {
        super(context, items, defaultPhoto);
        this.detailsMode = detailsMode;
        bind(listView);
        listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The list position from the menu info goes to the secondary callback when one is
                // set; the item with id 1041 is added in either case, after any items the callback
                // adds.
                if (secondaryCallback != null) {
                    secondaryCallback.onCreateContextMenu(menu,
                            ((AdapterView.AdapterContextMenuInfo) menuInfo).position);
                }
                menu.add(0, 1041, 0, StringIds.menu_favorites);
            }
        });
    }
}
