/*
 * Holds one commercial message, written to and read back from preferences as JSON by the notifier
 * and receiver. The no-argument constructor leaves every field null.
 */
package com.oblezo.android.notifications;

public final class CommercialMessageObject {
	private CommercialMessageType commercialMessageType;
	private String id;
	/**
	 * The raw type string has no getter; it only appears in toString, next to the enum kept in
	 * commercialMessageType.
	 */
	private String type;
	private String title;
	private String message;
	private String url;

	public CommercialMessageObject() {
	}

	/**
	 * Note the order: title comes before msg, and str is stored as the url.
	 */
	public CommercialMessageObject(CommercialMessageType type, String id, String typeStr, String title, String msg,
			String str) {
		this.commercialMessageType = type;
		this.id = id;
		this.type = typeStr;
		this.title = title;
		this.message = msg;
		this.url = str;
	}

	public final CommercialMessageType getCommercialMessageType() {
		return this.commercialMessageType;
	}

	public final String getId() {
		return this.id;
	}

	public final String getTitle() {
		return this.title;
	}

	public final String getMessage() {
		return this.message;
	}

	public final String getUrl() {
		return this.url;
	}

	@Override
	public final String toString() {
		return "CommercialMessageObject [commercialMessageType=" + this.commercialMessageType + ", id=" + this.id
				+ ", type=" + this.type + ", title=" + this.title + ", msg=" + this.message + ", url=" + this.url + "]";
	}
}
