package com.oblezo.android.pico.adapters;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.oblezo.android.pico.RingtoneActivity;
import com.oblezo.android.pico.RingtoneItem;
import com.oblezo.android.pico.RingtoneType;

import java.util.List;

/**
 * The sounds of the ringtone screen, one chosen: a tap chooses a sound and plays it until
 * another is chosen or release stops it. The sound stored before starts chosen.
 */
public class RingtoneAdapter extends ArrayAdapter<RingtoneItem> implements View.OnClickListener {
    private final RingtoneActivity activity;
    private RingtoneItem selected;
    private Ringtone playing;

    public RingtoneAdapter(RingtoneActivity activity, List<RingtoneItem> items, String current, boolean useXmpp) {
        super(activity, android.R.layout.simple_list_item_single_choice, items);
        this.activity = activity;
        for (RingtoneItem item : items) {
            if (item.uri != null && item.uri.toString().equals(current)) {
                selected = item;
            }
        }
    }

    /** Adds an item; select chooses it. */
    public void add(RingtoneItem item, boolean select) {
        add(item);
        if (select) {
            selected = item;
        }
    }

    /** The chosen sound's URI, or null for silence or the app's own ringtone. */
    public Uri getSelectedUri() {
        return selected == null ? null : selected.uri;
    }

    /** The app's own ringtone is chosen: the item without a URI that isn't silence. */
    public boolean isSpecificRingtone() {
        return selected != null && selected.uri == null && selected.type == RingtoneType.DEFAULT;
    }

    public void release() {
        if (playing != null) {
            playing.stop();
            playing = null;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView row = (CheckedTextView) super.getView(position, convertView, parent);
        RingtoneItem item = getItem(position);
        row.setText(item.name);
        row.setChecked(item == selected);
        row.setTag(item);
        row.setOnClickListener(this);
        return row;
    }

    @Override
    public void onClick(View row) {
        selected = (RingtoneItem) row.getTag();
        release();
        if (selected.uri != null) {
            playing = RingtoneManager.getRingtone(activity, selected.uri);
            if (playing != null) {
                playing.play();
            }
        }
        notifyDataSetChanged();
    }
}
