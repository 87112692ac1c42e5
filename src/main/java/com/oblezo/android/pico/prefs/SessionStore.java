package com.oblezo.android.pico.prefs;

import java.util.List;

/**
 * Ids of calls that the app has already put in the call log: the call ids of the calls it handled
 * itself, and the session ids of the push calls it answered or rejected (the server's missed-call
 * list names those as replace ids). The missed-call sync skips the calls they name, then forgets
 * them with sync().
 */
public final class SessionStore {

	private static final SessionStore callIds = new SessionStore("handled_call_ids");
	private static final SessionStore replaceIds = new SessionStore("handled_replace_ids");

	private final String key;

	private SessionStore(String key) {
		this.key = key;
	}

	public static SessionStore getInstance() {
		return callIds;
	}

	public static SessionStore callIdStore() {
		return callIds;
	}

	public static SessionStore replaceIdStore() {
		return replaceIds;
	}

	/** Notes the call id of a call that the app logged itself. */
	public void markHandled(String callId) {
		callIds.add(callId);
	}

	/** Notes the session id of a push call that the app logged itself. */
	public void saveSession(String sessionId) {
		replaceIds.add(sessionId);
	}

	public List<String> getIds() {
		return PrefsStore.readStringList(key);
	}

	/** Forgets the ids once the server's missed calls have been checked against them. */
	public void sync() {
		PrefsStore.putStringList(key, new java.util.ArrayList<String>());
	}

	private synchronized void add(String id) {
		if (id != null) {
			List<String> ids = getIds();
			ids.add(id);
			PrefsStore.putStringList(key, ids);
		}
	}
}
