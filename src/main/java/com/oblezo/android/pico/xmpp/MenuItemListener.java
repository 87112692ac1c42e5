package com.oblezo.android.pico.xmpp;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.oblezo.android.pico.BasePicoActivity;
import com.oblezo.android.pico.DrawingActivity;
import com.oblezo.android.pico.contentsharing.ContentType;
import com.oblezo.android.pico.contentsharing.MediaUtils;
import com.oblezo.android.pico.policy.MapsActivity;

/**
 * The attach options, in the order of the attachOptions menu: an image, a video, the location, an
 * audio, a contact, a drawing. The media go through XmppAttachingActivity, the location through the
 * map screen (its snapshot comes back by LocationBroadcastReceiver); a contact is picked by the contact
 * search; the drawing screen sends its drawing to this chat.
 */
final class MenuItemListener implements PopupMenu.OnMenuItemClickListener {
    private static final ContentType[] TYPES = { ContentType.IMAGE, ContentType.VIDEO, ContentType.LOCATION,
            ContentType.AUDIO, null };

    final XMPPConversationActivity activity;

    MenuItemListener(XMPPConversationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        int position = item.getOrder();
        ContentType type = position < TYPES.length ? TYPES[position] : null;
        if (position == TYPES.length) {
            activity.startActivity(new Intent(activity, DrawingActivity.class)
                    .putExtra(BasePicoActivity.jidExtra, activity.contact.jid));
        } else if (type == ContentType.LOCATION) {
            activity.startActivity(new Intent(activity, MapsActivity.class).putExtra("path",
                    MediaUtils.buildFilePath(activity, ContentType.LOCATION) + "png"));
        } else if (type != null) {
            activity.startActivity(new Intent(activity, XmppAttachingActivity.class)
                    .putExtra(BasePicoActivity.jidExtra, activity.contact.jid).putExtra("ATTACHMENT_TYPE", type.name()));
        } else {
            activity.startActivityForResult(new Intent(activity, XmppSearchContactsListActivity.class)
                    .putExtra("WITH_GROUPS", false), 333);
        }
        return true;
    }
}
