/*
 * Dumps the current logcat buffer into a gzip file under the external storage download directory,
 * then starts an email send intent that can attach it. LogEmailer is a lazily created singleton.
 * sendLogEmail calls saveLogcat and builds the intent only if saving succeeded. The attachment
 * path comes from the static logFileName, which saveLogcat overwrites.
 */
package com.oblezo.android.pico.policy;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.oblezo.android.infra.AppContext;
import com.oblezo.android.pico.FeatureFlags;
import com.oblezo.android.pico.StringIds;
import com.oblezo.log.LogUtils;
import com.oblezo.log.ui.DialogHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public final class LogEmailer {
	/**
	 * This holds the full path of the last saved log, or null after the download directory could
	 * not be created; it is shared by every call through the static field.
	 */
	private static String logFileName = "mv_log.txt.gz";
	private static LogEmailer instance = null;
	private final int bufferSize = 1024;
	@SuppressWarnings("unused")
	private boolean copied = false;

	/**
	 * "-d" makes logcat dump the buffer and exit instead of streaming, so the read loop reaches
	 * end of stream; "-v time" prefixes each line with a timestamp.
	 */
	private final String[] logcatCommand = { "logcat", "-d", "-v", "time" };

	private LogEmailer() {

	}

	/**
	 * Get the single instance of the class.
	 * 
	 * @return - {@link LogEmailer}
	 */
	public static synchronized LogEmailer getInstance() {
		// The synchronized method keeps two threads calling this for the first time from creating
		// separate instances.
		if (instance == null)
			instance = new LogEmailer();
		return instance;
	}

	/**
	 * Method responsible for writing the logcat contents to a file in the
	 * download directory of the external storage.
	 * 
	 * @return - {@link Boolean}, true if the file was saved, else false.
	 */
	private boolean saveLogcat() {
		final Process process;

		try {
			// Run logcat in a new process
			process = Runtime.getRuntime().exec(logcatCommand);
		} catch (final IOException e) {
			LogUtils.logErrorException("di", "Oops", e);
			return false;
		}

		final BufferedInputStream bis;

		try {
			// get the input (output from logcat) stream
			bis = new BufferedInputStream(process.getInputStream());
		} catch (final IllegalArgumentException e) {
			LogUtils.logErrorException("di", "Oops", e);
			return false;
		}

		try {
			// The target path is the external storage root plus "/download/mv_log.txt.gz"; mkdir
			// creates only that last directory level.
			final StringBuilder sb = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath());
			sb.append("/download/");

			final File tmp = new File(sb.toString());
			if (!tmp.exists()) {
				boolean condition = tmp.mkdir();

				if (!condition) {
					// When the directory cannot be made, the path is cleared, a storage dialog is
					// shown and no file is written.
					logFileName = null;
					DialogHelper.show(AppContext.get(), AppContext.get().getString(StringIds.storageUnavailable));
					LogUtils.logError("di", "Can't create download dir");
					return false;
				} else {
					sb.append("mv_log.txt.gz");
					LogUtils.logDebug("di", "logcat file = " + sb.toString());

					logFileName = sb.toString();
				}
			} else {
				sb.append("mv_log.txt.gz");
				LogUtils.logDebug("di", "logcat file = " + sb.toString());

				logFileName = sb.toString();
			}

			final File logFile = new File(logFileName);
			final FileOutputStream fos = new FileOutputStream(logFile);

			GZIPOutputStream out = null;
			try {
				out = new GZIPOutputStream(fos);

				final byte[] buffer = new byte[bufferSize];
				int len;

				LogUtils.logDebug("di", "start copy logcat");
				// Copies logcat output through the gzip stream in chunks of up to 1024 bytes until
				// read returns -1.
				while ((len = bis.read(buffer, 0, bufferSize)) != -1) {
					out.write(buffer, 0, len);
				}
				LogUtils.logDebug("di", "end copy logcat");

				bis.close();

				out.flush();
				out.close();
			} finally {
				// Closing the gzip stream also closes fos; fos is closed directly only if the gzip
				// stream was never created.
				if (out != null) {
					out.close();
				} else {
					fos.close();
				}
			}
		} catch (final FileNotFoundException e) {
			DialogHelper.show(AppContext.get(), AppContext.get().getString(StringIds.storageUnavailable));
			LogUtils.logErrorException("di", "", e);
			return false;
		} catch (final Exception e) {
			LogUtils.logErrorException("di", "", e);
			return false;
		} finally {
			try {
				// Runs on every exit after the stream was opened, so the logcat pipe is released
				// on both success and error.
				bis.close();
			} catch (final IOException e) {
				LogUtils.logErrorException("di", "", e);
			}
		}

		return true;
	}

	/**
	 * Send log by Email. File will be saved to /download directory
	 * 
	 * @param receiver
	 *            - e-mail address of the receiver
	 * @param text
	 *            - body of the mail
	 * @param subject
	 *            - subject of the mail
	 * 
	 */
	public final boolean sendLogEmail(final String receiver, final String text, final String subject) {
		// Returns false without starting any activity when the log could not be saved.
		if (saveLogcat()) {
			final Intent email = new Intent(android.content.Intent.ACTION_SEND);
			email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { receiver });
			email.putExtra(android.content.Intent.EXTRA_TEXT, text);
			email.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			email.setType("plain/text");
			if (FeatureFlags.isResourceTrue(StringIds.attachLogFile)) {
				Uri log = Uri.parse("file://" + logFileName);
				email.putExtra(android.content.Intent.EXTRA_STREAM, log);
			}
			// NEW_TASK is required because the activity is started from the application context
			// rather than from an Activity.
			email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			AppContext.get().startActivity(email);
			return true;
		}
		return false;
	}
}
