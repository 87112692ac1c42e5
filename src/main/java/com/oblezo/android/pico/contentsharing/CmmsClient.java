/*
 * Holds the content server settings in one process-wide instance; every accessor takes the
 * instance's lock. The server list is copied both in configure and in getServers, so callers can't
 * change the stored list, and a list they iterate doesn't change under them.
 */
package com.oblezo.android.pico.contentsharing;

import com.oblezo.android.pico.net.HostPort;

import java.util.ArrayList;
import java.util.List;

/**
 * The content server's settings: its domain, the chunk servers to upload to in order of
 * preference, and the user's credentials.
 */
public final class CmmsClient {

	private static CmmsClient instance;
	private String domain;
	private List<HostPort> servers = new ArrayList<HostPort>();
	private String userName;
	private String password;

	private CmmsClient() {
	}

	public static synchronized CmmsClient getInstance() {
		if (instance == null) {
			instance = new CmmsClient();
		}
		return instance;
	}

	public synchronized void configure(String domain, List<HostPort> servers, String userName, String password) {
		this.domain = domain;
		this.servers = new ArrayList<HostPort>(servers);
		this.userName = userName;
		this.password = password;
	}

	public synchronized String getDomain() {
		return domain;
	}

	public synchronized List<HostPort> getServers() {
		return new ArrayList<HostPort>(servers);
	}

	public synchronized String getUserName() {
		return userName;
	}

	public synchronized String getPassword() {
		return password;
	}
}
