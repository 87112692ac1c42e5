/*
 * Turns call log records into list rows showing duration, number, start date and time, and an icon
 * for the call type. getView reuses a recycled row when one is given, and inflates a new one
 * otherwise. It then fills the row from the record at the requested position.
 */
package com.oblezo.android.pico.upc;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblezo.android.pico.BasePicoActivity;
import com.oblezo.android.pico.contacts.CallLogRecord;
import com.oblezo.log.GeneralUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Renders {@link com.oblezo.android.pico.contacts.CallLogRecord entries}
 * for a log list.
 */
public final class CallLogAdapter extends ArrayAdapter {

    /**
     * Used to inflate rows, read the date format string and load the type icons.
     */
    private final Context context;

    /**
     * The log entries.
     */
    private List entries = new ArrayList();

    /**
     * Initialises the corresponding fields.
     *
     * @param html    host activity
     * @param history log entries
     */
    public CallLogAdapter(Activity html, List history) {
        // The same list goes to the superclass and to entries, so the row count and the records
        // read in getView stay in step.
        super(html, com.oblezo.android.pico.LayoutIds2.callLogRow, history);

        this.context = html;
        this.entries = history;

        return;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    /**
     * {@inheritDoc}
     */
    @Override
    public final View getView(int position, View old, ViewGroup parent) {
        View itemView = old;

        // A recycled row is only re-filled; every field is overwritten below, so old values never
        // show.
        if (itemView == null) {
            LayoutInflater inflater =
                    (LayoutInflater) this.context.getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
            itemView = inflater.inflate(BasePicoActivity.adaptLayout
                    (com.oblezo.android.pico.LayoutIds2.callLogRow), null);
        }

        CallLogRecord record = (CallLogRecord) this.entries.get(position);

        TextView duration = (TextView) itemView.findViewById(com.oblezo.android.pico.ViewIds.callDuration);
        // The difference in milliseconds is treated as a time after the epoch, e.g. 3725000 ms
        // gives 01:02:05.
        Date dateDuration = new Date(record.endTime - record.startTime);
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        // With GMT, no local offset is added to the duration; a call of 25 hours wraps to
        // 01:00:00.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        duration.setText(formatter.format(dateDuration));

        TextView title = (TextView) itemView.findViewById(com.oblezo.android.pico.ViewIds.callNumber);
        title.setText(record.phoneNumber);

        TextView summary = (TextView) itemView.findViewById(com.oblezo.android.pico.ViewIds.callDate);
        summary.setText(GeneralUtils.formatDate(this.context, new Date(record.startTime),
                this.context.getString(com.oblezo.android.pico.StringIds.callDateFormat)) + ", " +
                        GeneralUtils.formatTime(this.context, new Date(record.startTime)));

        ImageView icon = (ImageView) itemView.findViewById(com.oblezo.android.pico.ViewIds.callTypeIcon);

        int idPic = 0;

        switch (record.callType) {
            case INCOMING: {
                idPic = com.oblezo.android.pico.DrawableIds.callIncoming;
                
                break;
            }

            // Missed calls show an empty duration instead of the computed one.
            case MISSED: {
                idPic = com.oblezo.android.pico.DrawableIds.callMissed;
                duration.setText("");
                
                break;
            }

            case OUTGOING: {
                idPic = com.oblezo.android.pico.DrawableIds.callOutgoing;

                break;
            }

            // Any other call type gets the missed icon but keeps its duration text.
            default: {
                idPic = com.oblezo.android.pico.DrawableIds.callMissed;

                break;
            }
        }

        icon.setBackgroundDrawable(this.context.getResources().getDrawable(idPic));

        return itemView;
    }
}
