/*
 * Keeps the RTP sessions of one call in a list, with every list operation synchronized on the
 * container. Sessions are closed in bulk, or closed and then removed one at a time; reinitSessions
 * swaps every audio session for a fresh unstarted AudioRTPSession.
 */
package com.oblezo.android.media;

import com.oblezo.android.media.RTPSession.RTPSessionType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Container for the media RTP sessions of a call.
 */

public class MediaRTPSessions {
	
	private List mediaRTPSessionsList;

	public MediaRTPSessions() {
		mediaRTPSessionsList = new ArrayList();
	}

	public synchronized void addRTPSession(final RTPSession mediaSession) {
		mediaRTPSessionsList.add(mediaSession);
	}

	public synchronized void closeAllSessions() {
		for (Iterator iterator = mediaRTPSessionsList.iterator(); iterator.hasNext();) {
			RTPSession mediaSession = (RTPSession) iterator.next();
			mediaSession.close();
		}
	}

	/**
	 * Returns the backing list itself, so changes made by callers bypass this object's lock.
	 */
	public synchronized List getRTPSessionsList() {
		return mediaRTPSessionsList;
	}

	public synchronized void reinitSessions() {
		for (Iterator iterator = mediaRTPSessionsList.iterator(); iterator.hasNext();) {
			RTPSession mediaSession = (RTPSession) iterator.next();
			if(mediaSession.rtpSessionType == RTPSessionType.AUDIO)
			{
				// set replaces an element in place without changing the list's size, so the
				// running iterator stays valid. The old session is not closed here.
				mediaRTPSessionsList.set(mediaRTPSessionsList.indexOf(mediaSession), new AudioRTPSession());
			}
		}
		
	}

	public synchronized void removeRTPSession(final RTPSession mediaSession) {
		// The session is closed before removal; only its first occurrence is removed.
		mediaSession.close();
		mediaRTPSessionsList.remove(mediaSession);

	}
}
