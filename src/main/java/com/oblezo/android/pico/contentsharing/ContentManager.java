package com.oblezo.android.pico.contentsharing;

import android.net.Uri;
import android.util.Base64;

import com.oblezo.android.pico.net.HostPort;
import com.oblezo.log.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Uploads the content of chat messages to the content server that CmmsClient names, one thread an
 * upload, and tells the ShareListeners how each goes. A chunk server that fails passes the upload
 * to the next one.
 */
public final class ContentManager {

	private static ContentManager instance;
	private static final List<ShareListener> listeners = new CopyOnWriteArrayList<ShareListener>();
	/** Running uploads: message id to {bytes sent, total}. */
	private static final Map<Long, long[]> uploads = new ConcurrentHashMap<Long, long[]>();

	private ContentManager() {
	}

	public static synchronized ContentManager getInstance() {
		if (instance == null) {
			instance = new ContentManager();
		}
		return instance;
	}

	public static void addShareListener(ShareListener listener) {
		listeners.add(listener);
	}

	public static void removeShareListener(ShareListener listener) {
		listeners.remove(listener);
	}

	/** Tells the listeners again where each running upload stands. */
	public static void refresh() {
		for (Map.Entry<Long, long[]> upload : uploads.entrySet()) {
			for (ShareListener listener : listeners) {
				listener.onShareProgress(upload.getKey(), upload.getValue()[0], upload.getValue()[1]);
			}
		}
	}

	/**
	 * Starts the upload of the file at path, the content of message messageId to jid (a group
	 * chat when group is set), with the type and metadata that the server keeps beside it.
	 */
	public void sendContent(final String path, final String jid, final boolean group, final String text,
			final long messageId, final ContentType type, final String metadata) {
		uploads.put(messageId, new long[] {0, new File(path).length()});
		new Thread("ContentUpload-" + messageId) {
			@Override
			public void run() {
				String url = null;
				CmmsClient client = CmmsClient.getInstance();
				for (HostPort server : client.getServers()) {
					try {
						url = upload(server, client, path, jid, group, text, messageId, type, metadata);
						break;
					} catch (Exception e) {
						LogUtils.logWarn("ContentManager", "upload to " + server.getHost() + " failed: " + e);
					}
				}
				uploads.remove(messageId);
				for (ShareListener listener : listeners) {
					listener.onShareDone(messageId, url);
				}
			}
		}.start();
	}

	private static String upload(HostPort server, CmmsClient client, String path, String jid, boolean group,
			String text, final long messageId, ContentType type, String metadata) throws Exception {
		File file = new File(path);
		URL url = new URL("http", server.getHost(), server.getPort(), "/content/" + Uri.encode(client.getDomain())
				+ "/" + Uri.encode(client.getUserName()) + "/" + Uri.encode(file.getName()) + "?jid=" + Uri.encode(jid)
				+ "&group=" + group + "&type=" + type.name() + "&text=" + Uri.encode(text == null ? "" : text)
				+ "&metadata=" + Uri.encode(metadata == null ? "" : metadata));
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setFixedLengthStreamingMode(file.length());
			String credentials = client.getUserName() + ":" + client.getPassword();
			connection.setRequestProperty("Authorization",
					"Basic " + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
			OutputStream out = new ProgressOutputStream(connection.getOutputStream(), new ProgressListener() {
				@Override
				public void onProgress(long progress, long total) {
					uploads.put(messageId, new long[] {progress, total});
					for (ShareListener listener : listeners) {
						listener.onShareProgress(messageId, progress, total);
					}
				}
			}, file.length());
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				in.close();
				out.close();
			}
			int status = connection.getResponseCode();
			if (status / 100 != 2) {
				throw new java.io.IOException("status " + status);
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream answer = connection.getInputStream();
			byte[] buffer = new byte[1024];
			int read;
			while ((read = answer.read(buffer)) != -1) {
				body.write(buffer, 0, read);
			}
			answer.close();
			return body.toString("UTF-8").trim();
		} finally {
			connection.disconnect();
		}
	}
}
