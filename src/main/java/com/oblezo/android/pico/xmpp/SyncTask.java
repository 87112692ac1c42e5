/*
 * Forwards a list of messages, in list order, to the conversation with jid. Messages whose stored
 * content item has a file become new content messages in the store and are uploaded through
 * ContentManager; all others are sent as plain text. The group flag comes from the target contact
 * in the roster. The target conversation is notified once, at the end.
 */
package com.oblezo.android.pico.xmpp;

import com.oblezo.android.engine.xmpp.XmppService;
import com.oblezo.android.engine.xmpp.message.Message2;
import com.oblezo.android.engine.xmpp.model.Contact;
import com.oblezo.android.engine.xmpp.store.ContentStore;
import com.oblezo.android.pico.contentsharing.ContentItem;
import com.oblezo.android.pico.contentsharing.ContentManager;
import com.oblezo.android.pico.contentsharing.MediaUtils;

import java.util.List;

/**
 * Forwards messages to another conversation: the text again, the content uploaded again.
 */
final class SyncTask implements Runnable {
    final XMPPConversationActivity activity;
    final String jid;
    final List<Message2> messages;

    SyncTask(XMPPConversationActivity activity, String jid, List<Message2> messages) {
        this.activity = activity;
        this.jid = jid;
        this.messages = messages;
    }

    @Override
    public final void run() {
        XmppService service = XmppService.getInstance();
        Contact target = service.getRoster().getContact(jid);
        // A JID that is not in the roster is treated as a one-to-one chat.
        boolean group = target != null && target.group;
        for (Message2 m : messages) {
            // Only messages flagged as having an attachment look up their content. A lookup that
            // returns null, or an item without a file, falls back to sending the body as text.
            ContentItem item = m.hasAttachment ? ContentStore.getInstance().getContentItem(m.id) : null;
            if (item != null && item.getFile() != null) {
                // The id returned here is the one passed to sendContent, so the upload belongs to
                // the newly added message rather than the original.
                long id = service.getMessageStore().addContentMessage(jid, m.body, group, item.getFile(),
                        m.getContent().getType());
                ContentManager.getInstance().sendContent(MediaUtils.getFilePath(activity, item.getFile()), jid,
                        group, m.body, id, m.getContent().getType(), null);
            } else {
                service.sendMessage(jid, m.body, group);
            }
        }
        // One notification after the loop, with scroll set to true, instead of one per forwarded
        // message.
        service.getMessageStore().notifyConversationChanged(jid, true);
    }
}
