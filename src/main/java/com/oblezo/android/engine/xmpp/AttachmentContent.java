package com.oblezo.android.engine.xmpp;

import com.oblezo.android.pico.contentsharing.ContentType;

/**
 * What a chat message carries beside its text: the content's type and its address on the content
 * server (null until the upload is done).
 */
public final class AttachmentContent {

    private final ContentType type;
    private final String url;

    public AttachmentContent(ContentType type, String url) {
        this.type = type;
        this.url = url;
    }

    public final ContentType getType() {
        return type;
    }

    public final String getUrl() {
        return url;
    }
}
