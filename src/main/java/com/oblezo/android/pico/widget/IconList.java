/*
 * Backs a ListView, found by id in the activity, with an inner adapter over an in-memory list of
 * rows. addItem appends a row and notifies the adapter so the list redraws. Each row keeps title,
 * subtitle and icon resource in fixed array slots 0, 1 and 2, which getView casts back when it
 * fills the item layout.
 */
package com.oblezo.android.pico.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblezo.android.pico.ViewIds;

import java.util.ArrayList;
import java.util.List;

/**
 * A list view of items with an icon, a title and a subtitle, each shown in the given item layout
 * (whose views are ViewIds.icon_list_icon, icon_list_title and icon_list_subtitle).
 */
public final class IconList {

    public final ListView listView;
    private final Activity activity;
    private final int itemLayout;
    /**
     * Each entry is {title, subtitle, icon}; getView casts slot 2 to Integer, and addItem's
     * autoboxed int is what keeps that cast valid.
     */
    private final List<Object[]> items = new ArrayList<Object[]>();
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Items are only appended, so a position keeps naming the same item and can serve as
            // its id.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Recycled rows are reused as they are; every view is set again below, so a reused row
            // shows only its new item.
            if (view == null) {
                // Passing false takes the parent's layout params but leaves attaching the row to
                // the ListView.
                view = activity.getLayoutInflater().inflate(itemLayout, parent, false);
            }
            Object[] item = items.get(position);
            ((TextView) view.findViewById(ViewIds.icon_list_title)).setText((String) item[0]);
            ((TextView) view.findViewById(ViewIds.icon_list_subtitle)).setText((String) item[1]);
            ((ImageView) view.findViewById(ViewIds.icon_list_icon)).setImageResource((Integer) item[2]);
            return view;
        }
    };

    public IconList(Activity activity, int listViewId, int itemLayout) {
        this.activity = activity;
        this.itemLayout = itemLayout;
        listView = (ListView) activity.findViewById(listViewId);
        listView.setAdapter(adapter);
    }

    public void addItem(String title, String subtitle, int icon) {
        items.add(new Object[] {title, subtitle, icon});
        adapter.notifyDataSetChanged();
    }
}
