/*
 * Lists login result codecs in the platform one-line layout; BCodec items show their getCdc text,
 * and any other item keeps the text from its toString.
 */
package com.oblezo.android.pico.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.oblezo.ws.hostlynx.services.distribution.client.base.BCodec;

import java.util.List;

/**
 * A codec list of the login result, a codec's name a row.
 */
public class CodecListAdapter extends ArrayAdapter<Object> {

    public CodecListAdapter(Context context, List codecs) {
        super(context, android.R.layout.simple_list_item_1, codecs);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        Object codec = getItem(position);
        // Items are plain Objects, so the cast is guarded and non-BCodec rows are left as the base
        // adapter set them.
        if (codec instanceof BCodec) {
            row.setText(((BCodec) codec).getCdc());
        }
        return row;
    }
}
