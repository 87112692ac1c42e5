/*
 * Holds one ringtone entry: a name, a URI, a type code and the owning activity. The shorter
 * constructor sets the type to RingtoneType.DEFAULT, and neither constructor sets displayName, so
 * it starts null.
 */
package com.oblezo.android.pico;

import android.net.Uri;

public final class RingtoneItem {
	public String displayName;
	public String name;
	public Uri uri;
	public int type;
	final RingtoneActivity activity;

	public RingtoneItem(RingtoneActivity activity, String ringtoneName, Uri ringtoneUri) {
		this.activity = activity;
		this.name = ringtoneName;
		this.uri = ringtoneUri;
		this.type = RingtoneType.DEFAULT;
	}

	public RingtoneItem(RingtoneActivity activity, String ringtoneName, Uri ringtoneUri, int ringtoneType) {
		this.activity = activity;
		this.name = ringtoneName;
		this.uri = ringtoneUri;
		this.type = ringtoneType;
	}
}
