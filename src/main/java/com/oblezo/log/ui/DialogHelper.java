package com.oblezo.log.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * Messages to the user.
 */
public final class DialogHelper {

	private DialogHelper() {
	}

	/** Shows the text for a while; works from the application context too. */
	public static void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
