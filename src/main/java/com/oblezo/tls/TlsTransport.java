/*
 * Runs SIP over TLS from static state: listen points, a table of connections, cached key and trust
 * managers, and one client socket factory. Setters record key-store and certificate-store
 * settings; openListenPoint builds a server SSLContext from the cached managers, opens an
 * SSLServerSocket and registers it, then builds the client socket factory once. sendMessage takes
 * a connection from the table, connects a new one under its lock and writes the message, reporting
 * failures through TransportManager.handleError rather than throwing. initConnections must run
 * before sendMessage, notifyIfConnected or clearConnections, because the table is null until then.
 */
package com.oblezo.tls;

import com.oblezo.sip.stack.TransportException;
import com.oblezo.sip.stack.message.SipMessage;
import com.oblezo.android.infra.AppContext;
import com.oblezo.log.GeneralUtils;
import com.oblezo.log.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public final class TlsTransport {

	/**
	 * Passed to createServerSocket, so a change affects only listen points opened afterwards.
	 */
	private static int backlog = 200;

	private static final ListenPointRegistry listenPoints = new ListenPointRegistry();

	/**
	 * Handed out by getExecutor; this class submits nothing to it itself.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	private static boolean keepAliveEnabled = true;

	/**
	 * The ping interval and timeout are only stored by configureKeepAlive and returned by their
	 * getters here.
	 */
	private static long pingInterval = 0;

	private static long pingTimeout = 0;

	private static boolean acceptIncoming = true;

	protected static SocketConfigurator socketConfigurator = new TlsDefaultSocketConfigurator();

	/**
	 * Accept timeout in milliseconds for every server socket; a timed-out accept lets
	 * TlsWaitConnectionThread wake up and recheck its stopped flag.
	 */
	private static int soTimeout = 1000;

	/**
	 * Five minutes in milliseconds (1000 * 60 * 5 = 300000).
	 */
	private static long idleTimeout = 1000 * 60 * 5;

	/**
	 * One minute; read only when initConnections builds the table, so it must be set before that
	 * call.
	 */
	private static long cleanupInterval = 1000 * 60;

	private static TlsConnectionTable connections;

	/**
	 * Built by the first openListenPoint that reaches it and set back to null when the last listen
	 * point closes, so the next open rebuilds it from the current stores.
	 */
	private static SSLSocketFactory clientSocketFactory;

	/**
	 * Tries the 21 ports 5060 through 5080 in order and returns the first one opened, for example
	 * 5061 if 5060 fails. A port already registered here returns false and is skipped. Errors
	 * whose message names the certificate-store or key-store are rethrown at once, since a store
	 * problem would fail the same way on every port; other errors move on to the next port.
	 */
	public static int bindToFreePort(InetAddress address, int listenOption) throws TransportException {
		for (int port = 5060; port <= 5080; port++) {
			try {
				if (openListenPoint(address, port, listenOption))
					return port;
			} catch (TransportException e) {
				String msg = e.getMessage();
				if (msg != null && (msg.contains("certificate-store") || msg.contains("key-store")))
					throw e;
			}
		}
		throw new TransportException("Can't open tls socket in port range: 5060..5080 at host: " + address);
	}

	public static void setBacklog(int backlog) {
		TlsTransport.backlog = backlog;
	}

	public static void setIdleTimeout(long idleTimeout) {
		TlsTransport.idleTimeout = idleTimeout;
	}

	/**
	 * Only a failed validate() or a non-TLS remote address escapes as an exception; an offline
	 * transport, a closed listen point, a missing connection and connect or send errors all go to
	 * TransportManager.handleError with the same flags and destination.
	 */
	public static void sendMessage(SipMessage msg, TransportInfo dest, int flags) throws TransportException {
		dest.validate();

		TransportAddress ta = dest.getCurrentRemoteAddress();
		if (ta.transport != TransportType.TLS)
			throw new IllegalArgumentException("No TLS transport=" + ta.transport);

		// An empty listen point registry means no TLS server socket is open, so there is nothing
		// to send through.
		boolean stackIsOff = listenPoints.getAll().length <= 0;
		if (stackIsOff) {
			LogUtils.logError("TlsSend", "TLS transport is off line, try to send: " + dest + " message:"
					+ msg.toLogString(true));
			TransportManager.handleError(flags, dest, new RuntimeException("TLS transport is off line"));
			return;
		}

		ListenEndpoint listenPoint = dest.getListenPoint(TransportType.TLS);

		if (listenPoint.isClosed()) {
			LogUtils.logError("TlsSend",
					"TLS transport - listen point closed, try to send: " + dest + " raw message");
			TransportManager.handleError(flags, dest, new RuntimeException(
					"TLS transport - listen point closed"));
			return;
		}

		// Decides whether getOrCreateConnection may make a new connection; if it may not, an
		// absent connection ends the send with an error.
		boolean canCreate = TransportManager.isFlagSet(flags);

		// The labelled outer loop fetches a connection again from the table; the inner loop
		// re-reads the state of the current one until it is open or has just been connected.
		search: while (true) {
			TlsConnection conn = connections.getOrCreateConnection(dest, canCreate);
			if (conn == null) {
				if (LogUtils.isLoggable(5))
					LogUtils.logWarn("TlsConnection", "sendMessage (without CREATE) non exist connection:" + dest);
				TransportManager.handleError(flags, dest, new RuntimeException("Non exist tls connection"));
				return;
			}
			conn.refreshExpireTime();
			while (true) {
				// connection state: 0 - new, 1 - open, 2 - closed
				switch (conn.getConnectionState()) {
				// A closed connection found in the table is not reused; going back to the outer
				// loop asks the table again.
				case 2:
					if (LogUtils.isLoggable(3))
						LogUtils.logDebug("TlsConnection",
								"sendMessage: found connection CLOSED, search again..." + conn);
					continue search;

				case 0:
					if (LogUtils.isLoggable(3))
						LogUtils.logDebug("TlsConnection", "sendMessage create outgoing connection:" + conn);
					// Locking the connection lets only one thread call connect on it. A thread
					// that finds the state already changed continues the inner loop and handles
					// the new state. On a connect failure the connection is removed from the table
					// and closed, so a later send starts with a fresh one.
					synchronized (conn) {
						// state changed meanwhile: check it again
						if (conn.getConnectionState() != 0)
							continue;
						try {
							conn.connect();
						} catch (IOException e) {
							connections.removeConnection(conn);
							conn.close();
							LogUtils.logErrorException("TlsSend", "sendMessage() can't open connection:" + conn, e);
							TransportManager.handleError(flags, dest, e);
							return;
						}
						conn.start();
					}
					break;

				case 1:
					if (LogUtils.isLoggable(3))
						LogUtils.logDebug("TlsConnection", "sendMessage: existed OPEN connection:" + conn);
					break;

				// A state other than 0, 1 or 2 is read again until it becomes one of them.
				default:
					continue;
				}
				// The send and the debug record are in one try block, so a failure while building
				// the log record also goes to handleError. sentCount grows only after both
				// succeed.
				try {
					conn.sendMessage(msg);
					boolean isReg = msg.getCSeq().getMethod().equals("REGISTER");

					String localIP = conn.getSocket().getLocalAddress().getHostAddress();
					int localPort = conn.getSocket().getLocalPort();
					String listenIP = listenPoint.getAddress().getHostAddress();
					int listenPort = listenPoint.getPort();

					String remoteIP = ta.address.getHostAddress();
					int remotePort = ta.port;

					StringBuffer sb = new StringBuffer();
					sb.append("\r\n========== Send =============\r\n");
					sb.append("= transport TLS\r\n");
					sb.append("= remote ").append(remoteIP).append(':').append(remotePort).append("\r\n");
					sb.append("= local  ").append(localIP).append(':').append(localPort).append("\r\n");
					sb.append("= listen ").append(listenIP).append(':').append(listenPort).append("\r\n");
					sb.append("=============================\r\n");
					sb.append(msg.toString());
					sb.append("===============================================================\r\n");
					LogUtils.logDebug("TlsSend", sb.toString());
					sentCount.incrementAndGet();
				} catch (Throwable err) {
					LogUtils.logErrorException("TlsSend", "sendMessage() transport error, send: " + dest
							+ " message:" + msg.toLogString(true), err);
					TransportManager.handleError(flags, dest, err);
				}
				return;
			}
		}
	}

	/**
	 * keyStore is a resource name resolved through GeneralUtils.openRawResourceById; the two
	 * passwords may be null and are then passed as null.
	 */
	static String keyStore, keyStorePassword, keyPassword;

	/**
	 * Flat list of pairs: file at even index, its password at the next odd index.
	 */
	static String[] certificateStores;

	static boolean needClientAuth;

	static KeyManager[] keyManagers;

	static TrustManager[] trustManagers;

	/**
	 * Only this setter clears the cached key managers; the key-store password, key password, type
	 * and algorithm setters take effect only while that cache is empty.
	 */
	public static void setKeyStore(String keyStore) {
		TlsTransport.keyStore = keyStore;
		keyManagers = null;
	}

	/**
	 * Grows the flat array by one pair and drops the cached trust managers. Example: with one
	 * store (length 2), adding another gives length 4, with the new file at index 2 and its
	 * password at 3.
	 */
	public static void addCertificateStore(String filename, String password) {
		int n = certificateStores != null ? certificateStores.length : 0;
		String[] x = new String[n + 2];
		if (n != 0)
			System.arraycopy(certificateStores, 0, x, 0, n);
		x[n++] = filename;
		x[n++] = password;
		certificateStores = x;
		trustManagers = null;
	}

	/**
	 * When set, it takes precedence over every certificate store in createTrustManagers.
	 */
	private static TrustManager tm;

	public static void setTrustManager(TrustManager tm) {
		trustManagers = null;
		TlsTransport.tm = tm;
	}

	public static void setNeedClientAuth(boolean needClientAuth) {
		TlsTransport.needClientAuth = needClientAuth;
	}

	public static void configureKeepAlive(boolean enable, long interval, long timeout) {
		keepAliveEnabled = enable;
		pingInterval = interval;
		pingTimeout = timeout;
	}

	public static boolean isKeepAliveEnabled() {
		return keepAliveEnabled;
	}

	/**
	 * Looks the destination up without creating a connection; a new or open connection counts, and
	 * onConnected is called on the calling thread before true is returned.
	 */
	public static boolean notifyIfConnected(ConnectionListener l, TransportInfo dest) {
		TlsConnection conn = connections.getOrCreateConnection(dest, false);
		// 2 - closed connection
		if (conn != null && conn.getConnectionState() != 2) {
			l.onConnected();
			return true;
		}
		return false;
	}

	/**
	 * Synchronized with closeListenPoint so that opening and closing do not interleave on the
	 * registry. An address and port already registered return false without opening anything.
	 * Store or SSLContext problems surface as TransportException before any socket is opened.
	 */
	public static synchronized boolean openListenPoint(InetAddress addr, int port, int option)
			throws TransportException {
		if (listenPoints.find(addr, port) != null)
			return false;

		SSLContext sslContext = createServerContext();
		SSLServerSocketFactory f;
		try {
			f = sslContext.getServerSocketFactory();
		} catch (Throwable e) {
			throw new TransportException("TlsTransport Can't get SSLServerSocketFactory", e);
		}

		SSLServerSocket s;
		try {
			// The accept timeout and the client-authentication requirement are set on the socket
			// before it is wrapped in a listen point.
			s = (SSLServerSocket)f.createServerSocket(port, backlog, addr);

			s.setSoTimeout(soTimeout);
			s.setNeedClientAuth(needClientAuth);
		} catch (IOException e) {
			throw new TransportException("Can't open tls server socket, address=" + addr + ":" + port, e);
		}

		TlsListenPoint lp = new TlsListenPoint(addr, port, s);
		lp.setSubnet(option);
		if (!listenPoints.add(lp))
			throw new TransportException("developing error: can't add listen point");

		// The client context reuses the cached managers, so building it right after the server
		// context loads no store again.
		if (clientSocketFactory == null) {
			sslContext = createClientContext();
			try {
				clientSocketFactory = sslContext.getSocketFactory();
			} catch (Throwable e) {
				throw new TransportException("TlsTransport can't create SSLSocketFactory", e);
			}
		}

		return true;
	}

	public static long getPingInterval() {
		return pingInterval;
	}

	/**
	 * Maps store number i to the password slot 2i+1; for i = 1 that is index 3.
	 * getCertificateStoreFile takes the raw array index, so callers pass 2i for a file name.
	 */
	private static String getCertificateStorePassword(int i) {
		return getCertificateStoreFile(2 * i + 1);
	}

	public static void setCleanupInterval(long i) {
		cleanupInterval = i;
	}

	public static void setKeyStorePassword(String s) {
		keyStorePassword = s;
	}

	/**
	 * Returns null when nothing is stored or the index is past the end, for example index 3 with
	 * only one pair.
	 */
	private static String getCertificateStoreFile(int i) {
		return certificateStores == null || i >= certificateStores.length ? null : certificateStores[i];
	}

	public static void setKeyPassword(String s) {
		keyPassword = s;
	}

	public static void setKeyStoreType(String s) {
		keyStoreType = s;
	}

	public static long getPingTimeout() {
		return pingTimeout;
	}

	public static boolean isAcceptIncoming() {
		return acceptIncoming;
	}

	public static void setAcceptIncoming(boolean acceptIncoming) {
		TlsTransport.acceptIncoming = acceptIncoming;
	}

	public static void setTrustStoreType(String trustStoreType) {
		TlsTransport.trustStoreType = trustStoreType;
	}

	/**
	 * Replaces any earlier table and reads cleanupInterval at this moment.
	 */
	public static void initConnections() {
		connections = new TlsConnectionTable(cleanupInterval);
	}

	public static void setSecurityProvider(String securityProvider) {
		TlsTransport.securityProvider = securityProvider;
	}

	public static SSLSocketFactory getClientSocketFactory() {
		return clientSocketFactory;
	}

	public static ExecutorService getExecutor() {
		return executor;
	}

	public static TlsConnectionTable getConnections() {
		return connections;
	}

	public static int getSoTimeout() {
		return soTimeout;
	}

	public static long getIdleTimeout() {
		return idleTimeout;
	}

	public static long getCleanupInterval() {
		return cleanupInterval;
	}

	/**
	 * Works on a snapshot array from the registry and ignores each failure, so one listen point
	 * that fails to close does not stop the rest.
	 */
	public static void closeAllListenPoints() {
		for (ListenEndpoint lp : listenPoints.getAll()) {
			try {
				closeListenPoint(lp.getAddress(), lp.getPort());
			} catch (Throwable e) {
			}
		}
	}

	public static void clearConnections() {
		connections.closeAll();
	}

	public static ListenEndpoint[] getListenPoints() {
		return listenPoints.getAll();
	}

	/* security provider */

	static String securityProvider = "BC";

	/** the key manager's algorithm, empty for the platform's default */
	static String keyAlgorithm = "";

	/**
	 * Empty or null selects KeyManagerFactory.getDefaultAlgorithm() when key managers are next
	 * built.
	 */
	public static void setKeyAlgorithm(String algorithm) {
		keyAlgorithm = algorithm;
	}

	/** outgoing connections check that the certificate names the host they were opened to */
	private static boolean verifyHostname;

	/**
	 * Only stored and returned here; this class does not read it when building sockets.
	 */
	public static void setVerifyHostname(boolean verify) {
		verifyHostname = verify;
	}

	public static boolean isVerifyHostname() {
		return verifyHostname;
	}

	/* key-store and certificate-store types */

	static String keyStoreType = "BKS";

	/**
	 * Used with securityProvider for each certificate store; keyStoreType plays the same part for
	 * the key store.
	 */
	static String trustStoreType = "BKS";

	/**
	 * Preference order: the cached array, then a trust manager set through setTrustManager, then a
	 * single "*" store, which selects DummyTrustManager, and otherwise the listed stores are
	 * loaded. The result is cached until addCertificateStore or setTrustManager clears it.
	 */
	private static TrustManager[] createTrustManagers() throws TransportException {
		if (trustManagers != null)
			return trustManagers;
		else if (tm != null) {
			trustManagers = new TrustManager[] { tm };
			return trustManagers;
		}

		// create trust manager (by certificate-stores)
		int n = certificateStores == null ? 0 : certificateStores.length / 2;
		// Counts pairs, so 4 entries mean 2 stores; with none, no trust manager can be built.
		if (n == 0)
			throw new TransportException(
					"TlsTransport: you must set certificate-store to create trust manager");
		if (n == 1 && "*".equals(getCertificateStoreFile(0))) {
			LogUtils.logDebug("TlsCert", "use dummy trust manager");
			trustManagers = new TrustManager[] { new DummyTrustManager() };
			return trustManagers;
		}

		KeyStore ks = null;
		for (int i = 0; i < n; i++) {
			// A missing password is passed to KeyStore.load as null.
			char[] ksPass = getCertificateStorePassword(i) != null ? getCertificateStorePassword(i)
					.toCharArray() : null;
			String ksFile = getCertificateStoreFile(2 * i);
			KeyStore oks;
			try {
				oks = KeyStore.getInstance(trustStoreType, securityProvider);
			} catch (Exception e) {
				throw new TransportException("TlsTransport Can't instantiate certificate-store", e);
			}

			// Any failure to open the resource is turned into a null stream, so all open failures
			// end in the same exception naming the file.
			InputStream is = null;
			try {
				is = GeneralUtils.openRawResourceById(AppContext.getContext(), ksFile);
			} catch (Throwable e) {
			}

			if (is == null)
				throw new TransportException("TlsTransport Can't open certificate-store file: " + ksFile);

			// The stream is closed on the success path and on the failure path; a load failure is
			// reported as a wrong format or password.
			try {
				long t1 = System.currentTimeMillis();
				oks.load(is, ksPass);
				long t2 = System.currentTimeMillis();
				LogUtils.logDebug("Tls", "certificate store loading take " + (t2 - t1) + " ms type="
						+ trustStoreType);
				is.close();
			} catch (Throwable e) {
				try {
					is.close();
				} catch (IOException ignored) {
				}
				throw new TransportException("TlsTransport Wrong format/password of certificate-store: "
						+ ksFile, e);
			}
			// The first store becomes the base keystore; certificates from each later store are
			// copied into it by alias.
			if (i == 0) {
				ks = oks;
			} else {
				try {
					// getCertificate also returns a certificate for a key entry, so key entries
					// are copied as trusted certificate entries too. An alias the base store
					// refuses to replace is only logged, and the loop goes on.
					for (Enumeration<String> ex = oks.aliases(); ex.hasMoreElements();) {
						String s = ex.nextElement();
						Certificate cert = oks.getCertificate(s);
						if (LogUtils.isLoggable(3)) {
							if (cert != null)
								LogUtils.logDebug(
										"TlsCert",
										new StringBuilder("Copy ")
												.append(oks.isCertificateEntry(s) ? "certificate" : "key")
												.append(": ").append(s).append(" from ").append(ksFile)
												.toString());
							else
								LogUtils.logDebug("TlsCert", "Skip non-certificate: " + s + " from "
										+ ksFile);
						}
						if (cert != null)
							try {
								ks.setCertificateEntry(s, cert);
							} catch (KeyStoreException e) {
								LogUtils.logError("TlsCert", "Can't copy " + s + " from " + ksFile + " "
										+ e.getMessage());
							}
					}
				} catch (KeyStoreException e) {
					throw new TransportException(
							"TlsTransport: can't copy certificate-store from " + ksFile, e);
				}
			}
		}

		// The merged store seeds an X509 TrustManagerFactory, and its managers are cached for
		// later contexts.
		try {
			TrustManagerFactory trustFactory = TrustManagerFactory.getInstance("X509");
			trustFactory.init(ks);
			trustManagers = trustFactory.getTrustManagers();
		} catch (Throwable e) {
			throw new TransportException("TlsTransport Can't create trustManager (with certificate-store)",
					e);
		}
		return trustManagers;
	}

	/**
	 * Returns the cached array when present; otherwise it loads the key store named by keyStore
	 * with keyStorePassword and opens its keys with keyPassword. A missing key store name fails
	 * before anything is opened.
	 */
	private static KeyManager[] createKeyManagers() throws TransportException {
		if (keyManagers != null)
			return keyManagers;

		if (keyStore == null)
			throw new TransportException("Can't create SSLContext for server because key-store did not set");
		String ksFile = keyStore;
		char[] ksPass = keyStorePassword != null ? keyStorePassword.toCharArray() : null;
		char[] kPass = keyPassword != null ? keyPassword.toCharArray() : null;

		KeyStore ks;
		try {
			ks = KeyStore.getInstance(keyStoreType, securityProvider);
		} catch (Exception e) {
			throw new TransportException("TlsTransport Can't instantiate key-store", e);
		}

		InputStream is = null;
		try {
			is = GeneralUtils.openRawResourceById(AppContext.getContext(), keyStore);
		} catch (Throwable e) {
		}

		if (is == null)
			throw new TransportException("TlsTransport Can't open key-store file: " + ksFile);

		try {
			long t1 = System.currentTimeMillis();
			ks.load(is, ksPass);
			long t2 = System.currentTimeMillis();
			LogUtils.logDebug("Tls", "key store loading take " + (t2 - t1) + " ms type=" + keyStoreType);
			is.close();

		} catch (Throwable e) {
			try {
				is.close();
			} catch (IOException ignored) {
			}
			throw new TransportException("TlsTransport Wrong format/password of key-store: " + ksFile, e);
		}

		try {
			// Empty or null keyAlgorithm selects the platform's default key manager algorithm.
			KeyManagerFactory keyFactory = KeyManagerFactory
					.getInstance(keyAlgorithm == null || keyAlgorithm.length() == 0 ? KeyManagerFactory.getDefaultAlgorithm() : keyAlgorithm);
			keyFactory.init(ks, kPass);
			keyManagers = keyFactory.getKeyManagers();
		} catch (Throwable e) {
			throw new TransportException("TlsTransport Can't create keyManager (check key-store password)", e);
		}
		return keyManagers;
	}

	/**
	 * Both context builders call createKeyManagers before createTrustManagers, so a missing key
	 * store is reported first even when the trust settings are also incomplete.
	 */
	private static SSLContext createServerContext() throws TransportException {
		KeyManager[] keyStoreManagers = createKeyManagers();
		TrustManager[] trustStoreManagers = createTrustManagers();

		// create SSLContext
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keyStoreManagers, trustStoreManagers, null);
			return context;
		} catch (Throwable e) {
			throw new TransportException("TlsTransport Can't initialize SSLContext", e);
		}
	}

	/**
	 * Built the same way as the server context, so outgoing connections have the same key managers
	 * and trust managers.
	 */
	private static SSLContext createClientContext() throws TransportException {
		KeyManager[] keyStoreManagers = createKeyManagers();
		TrustManager[] trustStoreManagers = createTrustManagers();

		// create SSLContext
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keyStoreManagers, trustStoreManagers, null);
			return context;
		} catch (Throwable e) {
			throw new TransportException("TlsTransport Can't initialize SSLContext", e);
		}
	}

	/**
	 * Removes the listen point, closes it and stops its accept thread. An address and port that
	 * are not registered return false.
	 */
	private static synchronized boolean closeListenPoint(InetAddress addr, int port) {
		TlsListenPoint lp = (TlsListenPoint) listenPoints.remove(addr, port);
		if (lp == null)
			return false;

		lp.close();
		if (lp.acceptThread != null) {
			// closing accept thread
			TlsWaitConnectionThread ac = lp.acceptThread;
			// The flag is set before the server socket is closed, so the exception that accept
			// throws on the closed socket is not logged, and the loop ends.
			ac.stopped = true;
			try {
				ac.listenPoint.serverSocket.close();
			} catch (Throwable e) {
			}
			try {
				// Waits for the accept loop to finish. If this wait is interrupted, the thread's
				// interrupt status is restored instead of being lost.
				lp.acceptThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		// With no listen points left, the client factory is dropped and rebuilt by the next
		// openListenPoint.
		if (listenPoints.getAll().length == 0) {
			clientSocketFactory = null;
		}

		return true;
	}

	/**
	 * Incremented after each successful send; receivedCount is not updated in this class.
	 */
	static final AtomicLong sentCount = new AtomicLong();

	static final AtomicLong receivedCount = new AtomicLong();

}
