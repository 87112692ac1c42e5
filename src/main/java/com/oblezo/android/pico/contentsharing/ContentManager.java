package com.oblezo.android.pico.contentsharing;

import android.net.Uri;
import android.util.Base64;

import com.oblezo.android.pico.net.HostPort;
import com.oblezo.log.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.FileRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;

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
		String url = "http://" + server.getHost() + ":" + server.getPort() + "/content/" + Uri.encode(client.getDomain())
				+ "/" + Uri.encode(client.getUserName()) + "/" + Uri.encode(file.getName()) + "?jid=" + Uri.encode(jid)
				+ "&group=" + group + "&type=" + type.name() + "&text=" + Uri.encode(text == null ? "" : text)
				+ "&metadata=" + Uri.encode(metadata == null ? "" : metadata);
		PostMethod post = new PostMethod(url);
		try {
			String credentials = client.getUserName() + ":" + client.getPassword();
			post.setRequestHeader("Authorization",
					"Basic " + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
			post.setRequestEntity(new ProgressBody(new FileRequestEntity(file, "application/octet-stream"),
					new ProgressListener() {
						@Override
						public void onProgress(long progress, long total) {
							uploads.put(messageId, new long[] {progress, total});
							for (ShareListener listener : listeners) {
								listener.onShareProgress(messageId, progress, total);
							}
						}
					}));
			int status = new HttpClient().executeMethod(post);
			if (status / 100 != 2) {
				throw new IOException("status " + status);
			}
			return post.getResponseBodyAsString().trim();
		} finally {
			post.releaseConnection();
		}
	}
}
