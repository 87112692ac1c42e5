/*
 * Forwards content shared from other apps into the main screen: a single-item ACTION_SEND with a
 * MIME type and a stream starts the main GUI class with the type, the Uri and a "share" marker,
 * while a multi-item share starts nothing.
 */
package com.oblezo.android.pico;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

public class ShareActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Intent recivedIntent = getIntent();
		String receivedAction = recivedIntent.getAction();
		String receivedType = recivedIntent.getType();
		
		if (Intent.ACTION_SEND.equals(receivedAction) && receivedType != null)
		{
			Parcelable sendedData = recivedIntent.getParcelableExtra(Intent.EXTRA_STREAM);
			if (sendedData != null)
			{
				// Assumes the stream extra is a Uri; any other Parcelable throws
				// ClassCastException here.
				Uri uri = (Uri) sendedData;
				Intent intent = new Intent(this, FeatureFlags.getMainGuiClass());
			    intent.putExtra("NOTIFICATION_MESSAGE", "share");			
				intent.putExtra("share_type", receivedType);
				intent.putExtra("uri", uri);
			    this.startActivity(intent);
			}
		}
		else if (Intent.ACTION_SEND_MULTIPLE.equals(receivedAction) && receivedType != null)
		{
			recivedIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		}
	}
}
