package com.oblezo.android.media;

import java.util.Map;
import java.util.TreeMap;

/**
 * The engine's audio channels that AudioEngineWrapper created, and which of them are started.
 */
final class AudioChannelManager {
	/** channel id to started */
	private static final Map<Integer, Boolean> channels = new TreeMap<>();

	static synchronized void reset() {
		channels.clear();
	}

	static synchronized void addAudioChannel(int channel) {
		channels.put(channel, Boolean.FALSE);
	}

	static synchronized void removeChannel(int channel) {
		channels.remove(channel);
	}

	/** The lowest channel that is not started, or -1 when all are. */
	static synchronized int getFreeChannel() {
		for (Map.Entry<Integer, Boolean> e : channels.entrySet()) {
			if (!e.getValue()) {
				return e.getKey();
			}
		}
		return -1;
	}

	static synchronized void startChannel(int channel) {
		if (channels.containsKey(channel)) {
			channels.put(channel, Boolean.TRUE);
		}
	}

	static synchronized void stopChannel(int channel) {
		if (channels.containsKey(channel)) {
			channels.put(channel, Boolean.FALSE);
		}
	}

	private AudioChannelManager() {
	}
}
