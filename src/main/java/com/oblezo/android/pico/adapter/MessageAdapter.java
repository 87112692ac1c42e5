package com.oblezo.android.pico.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblezo.android.pico.LayoutIds2;
import com.oblezo.android.pico.ViewIds;
import com.oblezo.android.pico.contacts.CmmsClient;
import com.oblezo.log.GeneralUtils;

import java.util.Date;
import java.util.List;

/**
 * The messages of an SMS conversation (CmmsClient items): each row shows the text and its time,
 * on the right when it was sent from here and on the left when it was received.
 */
public final class MessageAdapter extends ArrayAdapter {

    public MessageAdapter(Context context, List messages) {
        super(context, LayoutIds2.sms_message_row, messages);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(LayoutIds2.sms_message_row, parent, false);
        CmmsClient message = (CmmsClient) getItem(position);
        ((LinearLayout) row).setGravity(message.outgoing ? Gravity.RIGHT : Gravity.LEFT);
        ((TextView) row.findViewById(ViewIds.itemValue)).setText(message.text);
        ((TextView) row.findViewById(ViewIds.itemLabel)).setText(GeneralUtils.formatTime(getContext(),
                new Date(message.time)));
        return row;
    }
}
