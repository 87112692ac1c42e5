package com.oblezo.android.pico;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.oblezo.android.engine.xmpp.XmppService;
import com.oblezo.android.engine.xmpp.model.Contact;
import com.oblezo.android.pico.contentsharing.ContentManager;
import com.oblezo.android.pico.contentsharing.ContentType;
import com.oblezo.android.pico.contentsharing.MediaUtils;

/**
 * This background task saves the drawing as an image and sends it
 * to the contact of the currently open chat.
 */
final class DrawingShareUploadTask extends AsyncTask<Object, Object, Object>
{
	/**
	 * Held so onPreExecute can reach the drawing view and onPostExecute can reach the
	 * intent.
	 */
	final DrawingActivity activity;
	/**
	 * Written in doInBackground and read in onPostExecute; null means saving the bitmap failed.
	 */
	private Uri imageUri;
	/**
	 * Copy of the drawing, taken on the UI thread in onPreExecute and saved in doInBackground.
	 */
	private Bitmap bitmap;
	
	DrawingShareUploadTask(final DrawingActivity anActivity)
	{
		activity = anActivity;
	}
	
	@Override
	protected void onPreExecute()
	{
		// Set the view for building the bitmap for the picture.
		activity.drawingView.setDrawingCacheEnabled(true);
		// Copy the bitmap from the view of the drawing.
		final Bitmap cache = activity.drawingView.getDrawingCache();
		bitmap = null == cache ? null : Bitmap.createBitmap(cache);
		// Always destroy drawing cache.
		activity.drawingView.destroyDrawingCache();
	}
	
	@Override
	protected Object doInBackground(final Object... params)
	{
		// Save the copied bitmap of the drawing.
		imageUri = MediaUtils.saveBitmap(activity, bitmap);
		// The result is unused; onPostExecute reads imageUri instead.
		return null;
	}
	
	@Override
	protected void onPostExecute(final Object result)
	{
		// The cast is safe because doInBackground always returns null.
		super.onPostExecute((Void)result);
		// Close the progress bar.
		activity.hideProgressDialog();
		// Only act if the bitmap was successfully created.
		if (null != imageUri)
		{
			// Passed the currently open chat window in order to able to send the drawing to the correct user.
			final String callerJid = activity.getIntent().getStringExtra(BasePicoActivity.jidExtra);
			// The contact is looked up by the JID passed in the intent extra, so the drawing goes
			// to the chat that opened this screen.
			final Contact contact = XmppService.getInstance().getRoster().getContact(callerJid);
			// Send the drawing message.
			final long messageId = XmppService.getInstance().getMessageStore()
					.addContentMessage(contact.jid, "", contact.group, imageUri, ContentType.IMAGE);
			// Store the media metadata.
			MediaUtils.storeMediaMetadata(activity, ContentType.IMAGE, messageId, imageUri);
			// Get the file path of the drawing.
			final String imagePath = MediaUtils.getFilePath(activity, imageUri);
			// Register the drawing to the drawings manager.
			ContentManager.getInstance().sendContent(imagePath, contact.jid, contact.group, "",
					messageId, ContentType.IMAGE, null);
			// Mark the conversation as read.
			XmppService.getInstance().getMessageStore().markRead(contact.jid, true);
			// Close drawing window.
			activity.finish();
		}
	}
}
