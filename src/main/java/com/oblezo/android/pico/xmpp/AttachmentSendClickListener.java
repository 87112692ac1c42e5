package com.oblezo.android.pico.xmpp;

import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.oblezo.android.engine.xmpp.XmppService;
import com.oblezo.android.pico.contentsharing.ContentManager;
import com.oblezo.android.pico.contentsharing.MediaUtils;

/**
 * Sends the picked content (the cropped image when it was cropped) with the caption: stores the
 * message, then uploads the content, whose link XmppService sends once it is up.
 */
final class AttachmentSendClickListener implements View.OnClickListener {
    final XmppAttachingActivity activity;
    final EditText caption;

    AttachmentSendClickListener(XmppAttachingActivity activity, EditText caption) {
        this.activity = activity;
        this.caption = caption;
    }

    @Override
    public final void onClick(View v) {
        Uri uri = activity.cropped && activity.croppedUri != null ? activity.croppedUri : activity.mediaUri;
        String text = caption.getText().toString().trim();
        String jid = activity.chat.jid;
        XmppService service = XmppService.getInstance();
        long id = service.getMessageStore().addContentMessage(jid, text, activity.chat.group, uri,
                activity.attachmentType);
        MediaUtils.storeMediaMetadata(activity, activity.attachmentType, id, uri);
        ContentManager.getInstance().sendContent(MediaUtils.getFilePath(activity, uri), jid, activity.chat.group,
                text, id, activity.attachmentType, null);
        service.getMessageStore().notifyConversationChanged(jid, true);
        activity.finish();
    }
}
