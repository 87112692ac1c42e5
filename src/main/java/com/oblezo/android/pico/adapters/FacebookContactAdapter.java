package com.oblezo.android.pico.adapters;

import android.content.Context;
import android.widget.ListView;

import com.oblezo.android.pico.social.ContactRecord;

import java.util.List;

/**
 * The social network's contacts (social ContactRecord items), in details mode: a tap goes to the
 * primary callback when there is one.
 */
public final class FacebookContactAdapter extends ContactListAdapter {

    public FacebookContactAdapter(Context context, List items, int defaultPhoto, ListView listView) {
        super(context, items, defaultPhoto);
        this.detailsMode = true;
        bind(listView);
    }

    @Override
    protected String getName(Object item) {
        return ((ContactRecord) item).getName();
    }

    @Override
    protected String getDetail(Object item) {
        return ((ContactRecord) item).phoneNumber;
    }

    @Override
    protected long getPhotoId(Object item) {
        return 0L;
    }
}
