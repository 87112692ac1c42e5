package com.oblezo.android.pico.contentsharing;

import android.net.Uri;

/**
 * The content of one chat message: the message's id and its media file.
 */
public final class ContentItem {

	private final long messageId;
	private final Uri file;

	public ContentItem(long messageId, Uri file) {
		this.messageId = messageId;
		this.file = file;
	}

	public long getMessageId() {
		return messageId;
	}

	public Uri getFile() {
		return file;
	}
}
