package com.oblezo.android.pico.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblezo.android.infra.photo.ContactCursorProvider;
import com.oblezo.android.infra.photo.PhotoManager;
import com.oblezo.android.pico.DrawableIds;
import com.oblezo.android.pico.LayoutIds2;
import com.oblezo.android.pico.SmsConversationActivity;
import com.oblezo.android.pico.ViewIds;
import com.oblezo.android.pico.contacts.CmmsClient;
import com.oblezo.android.pico.contacts.ContactInfo;
import com.oblezo.android.pico.contacts.ContactStore;
import com.oblezo.android.pico.contacts.ContactSync;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The rows of a list of contacts or of SMS conversations: each row shows the item's name, a line
 * under it and its photo, and the list can be filtered by name. A tap on a row goes to the data
 * callback; in details mode to the primary callback, and a contact's button to the data callback.
 * A tap on a conversation, in a list with no callback, opens the conversation.
 */
public class ContactListAdapter extends BaseAdapter {

    /** The row last chosen, that the list scrolls back to; -1 for none. It outlives the screens. */
    public static int selectedPosition = -1;

    protected final Context context;
    private final int defaultPhoto;
    private final PhotoManager photoLoader;
    private List allItems;
    private List items;
    private String filterText = "";
    protected boolean detailsMode;
    ContactClickListener dataCallback;
    ContactClickListener primaryCallback;
    ContextMenuCreator secondaryCallback;

    public ContactListAdapter(Context context, List items) {
        this(context, items, DrawableIds.CONTACT_ITEM);
    }

    protected ContactListAdapter(Context context, List items, int defaultPhoto) {
        this.context = context;
        this.defaultPhoto = defaultPhoto;
        this.photoLoader = new PhotoManager(context, defaultPhoto, new ContactCursorProvider());
        setItems(items);
    }

    public static void resetSelection() {
        selectedPosition = -1;
    }

    /**
     * Taps on the list's rows go to the callbacks.
     */
    protected final void bind(ListView listView) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onRowClick(position);
            }
        });
    }

    final void onRowClick(int position) {
        selectedPosition = position;
        ContactClickListener callback = detailsMode && primaryCallback != null ? primaryCallback : dataCallback;
        if (callback != null) {
            callback.onContactChosen(position);
        } else if (items.get(position) instanceof CmmsClient) {
            context.startActivity(new Intent(context, SmsConversationActivity.class)
                    .putExtra("SMS", ((CmmsClient) items.get(position)).number));
        }
    }

    public final void setItems(List items) {
        allItems = items;
        filter(filterText);
    }

    /** The rows shown, the items that match the filter. */
    public final List getItems() {
        return items;
    }

    /**
     * Shows the items whose name holds the text, in any case; all of them for an empty text.
     */
    public final void filter(String text) {
        filterText = text == null ? "" : text.toLowerCase();
        items = new ArrayList();
        Iterator i = allItems.iterator();
        while (i.hasNext()) {
            Object item = i.next();
            String name = getName(item);
            if (name != null && name.toLowerCase().contains(filterText)) {
                items.add(item);
            }
        }
        notifyDataSetChanged();
    }

    public final PhotoManager getPhotoLoader() {
        return photoLoader;
    }

    /** The address-book sync that refills the stored contacts. */
    public final ContactSync getSyncer() {
        return ContactSync.getInstance();
    }

    public final void setDataCallback(ContactClickListener callback) {
        dataCallback = callback;
    }

    public final void setPrimaryCallback(ContactClickListener callback) {
        primaryCallback = callback;
    }

    public final void setSecondaryCallback(ContextMenuCreator callback) {
        secondaryCallback = callback;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    /** The stored contact of a conversation's number, or null. */
    static ContactInfo contactOf(CmmsClient message) {
        return ContactStore.getInstance().getContactByAddress(message.number);
    }

    /** The name shown for the item, that the filter matches. */
    protected String getName(Object item) {
        if (item instanceof ContactInfo) {
            return ((ContactInfo) item).name;
        }
        ContactInfo contact = contactOf((CmmsClient) item);
        return contact != null ? contact.name : ((CmmsClient) item).number;
    }

    /** The line under the name. */
    protected String getDetail(Object item) {
        return item instanceof CmmsClient ? ((CmmsClient) item).text : null;
    }

    /** The address book's photo id of the item, 0 for none. */
    protected long getPhotoId(Object item) {
        ContactInfo contact = item instanceof ContactInfo ? (ContactInfo) item : contactOf((CmmsClient) item);
        return contact != null ? contact.nativePhotoId : 0L;
    }

    protected int getRowLayout() {
        return LayoutIds2.contact_row;
    }

    /**
     * Fills a row built for the item; its photo is loaded once, when the row is new.
     */
    protected void bindRow(View row, final Object item, boolean newRow) {
        ((TextView) row.findViewById(ViewIds.itemLabel)).setText(getName(item));
        ((TextView) row.findViewById(ViewIds.itemValue)).setText(getDetail(item));
        View button = row.findViewById(ViewIds.itemCallButton);
        button.setVisibility(item instanceof ContactInfo && detailsMode && primaryCallback != null ? View.VISIBLE : View.GONE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataCallback.onContactChosen(items.indexOf(item));
            }
        });
        if (newRow) {
            showPhoto(row, item);
        }
    }

    protected final void showPhoto(View row, Object item) {
        ImageView photo = (ImageView) row.findViewById(ViewIds.contactPhoto);
        long photoId = getPhotoId(item);
        if (photoId > 0) {
            photoLoader.loadPhoto(photo, photoId);
        } else {
            photo.setImageResource(defaultPhoto);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Object item = items.get(position);
        View row = ListCache.get(item);
        boolean newRow = row == null;
        if (newRow) {
            row = LayoutInflater.from(context).inflate(getRowLayout(), parent, false);
            ListCache.put(item, row);
        }
        bindRow(row, item, newRow);
        if (parent instanceof ListView && ((ListView) parent).getOnItemClickListener() == null) {
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRowClick(items.indexOf(item));
                }
            });
        }
        return row;
    }
}
