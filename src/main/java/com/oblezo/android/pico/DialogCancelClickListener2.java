/*
 * A dialog click listener that cancels the dialog whichever button index was pressed.
 */
package com.oblezo.android.pico;

import android.content.DialogInterface;

final class DialogCancelClickListener2 implements
		DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
