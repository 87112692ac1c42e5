/*
 * Extends ContactListAdapter with a call row layout: bindRow writes the name, a date and time line
 * and a call type icon, and loads the photo of the stored contact matching the call's number only
 * into newly built rows.
 */
package com.oblezo.android.pico.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblezo.android.pico.DrawableIds;
import com.oblezo.android.pico.LayoutIds2;
import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.ViewIds;
import com.oblezo.android.pico.contacts.CallLogRecord;
import com.oblezo.android.pico.contacts.CallType;
import com.oblezo.android.pico.contacts.ContactInfo;
import com.oblezo.android.pico.contacts.ContactStore;
import com.oblezo.log.GeneralUtils;

import java.util.Date;
import java.util.List;

/**
 * The recent calls (CallLogRecord items): each row shows the name or number, the call's time, the
 * contact's photo and, unless the list shows a single kind of call, the kind's icon.
 */
public final class CallListAdapter extends ContactListAdapter {

    /** The list's filter, a CallType number; 0 shows every kind. */
    private int filter;

    /**
     * The default avatar drawable is the photo for calls with no match.
     */
    public CallListAdapter(Context context, List calls) {
        super(context, calls, DrawableIds.defaultAvatar);
    }

    /**
     * The filter only hides or shows the type icon; items are not narrowed here, so notifying just
     * rebinds the rows.
     */
    public final void setFilter(int filter) {
        this.filter = filter;
        notifyDataSetChanged();
    }

    @Override
    protected String getName(Object item) {
        return ((CallLogRecord) item).getDisplayName();
    }

    @Override
    protected long getPhotoId(Object item) {
        ContactInfo contact = ContactStore.getInstance().getContactByAddress(((CallLogRecord) item).phoneNumber);
        // 0 when no stored contact has the call's number, which gives the default avatar.
        return contact != null ? contact.nativePhotoId : 0L;
    }

    @Override
    protected int getRowLayout() {
        return LayoutIds2.callLogRow;
    }

    @Override
    protected void bindRow(View row, Object item, boolean newRow) {
        CallLogRecord call = (CallLogRecord) item;
        ((TextView) row.findViewById(ViewIds.callNumber)).setText(getName(call));
        // The date line is the date in the callDateFormat string, then a comma and a space, then
        // the time.
        Date start = new Date(call.startTime);
        ((TextView) row.findViewById(ViewIds.callDate)).setText(GeneralUtils.formatDate(context, start,
                context.getString(StringIds.callDateFormat)) + ", " + GeneralUtils.formatTime(context, start));
        ImageView icon = (ImageView) row.findViewById(ViewIds.callTypeIcon);
        // Any type other than incoming or outgoing gets the missed icon.
        icon.setImageResource(call.callType == CallType.INCOMING ? DrawableIds.callIncoming
                : call.callType == CallType.OUTGOING ? DrawableIds.callOutgoing : DrawableIds.callMissed);
        icon.setVisibility(filter == 0 ? View.VISIBLE : View.GONE);
        // Rows from the cache keep the photo they loaded when first built.
        if (newRow) {
            showPhoto(row, item);
        }
    }
}
