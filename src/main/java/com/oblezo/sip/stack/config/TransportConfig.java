/*
 * Process-wide transport settings kept in static fields, each starting from the default in its
 * declaration, for the transport layer to read when it starts. Only the TLS stores, store type and
 * provider, key algorithm, hostname check and keep-alive, the TCP keep-alive period, the TLS
 * cleanup interval and the listen points have setters. Every other value keeps its declared
 * default.
 */
package com.oblezo.sip.stack.config;

import com.oblezo.tls.TransportType;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Settings that TransportManager.init reads: Via checks, UDP queue, TCP and TLS sockets and
 * keep-alive, TLS key and certificate stores, and the listen points to open.
 */
public final class TransportConfig {
    /**
     * The Via, DNS and strict-mode flags have no setter, so checkReceived and addRport stay on and
     * the other three stay off.
     */
    private static boolean checkReceived = true;
    private static boolean addRport = true;
    private static boolean rportAlways = false;
    private static boolean dnsSingleTransport = false;
    private static boolean strictMode = false;
    /**
     * The UDP queue and traffic class and both backlogs have no setter; TLS uses its one backlog
     * for listening and accepting alike.
     */
    private static int udpQueueSize = 1000;
    private static int udpTrafficClass = 1;
    private static int tcpBacklog = 200;
    private static int tlsBacklog = 200;
    private static long tcpIdleTimeout = 300000;
    /**
     * The setter's comment gives this period in millis, so the default is one minute.
     */
    private static long tcpKeepAlivePeriod = 60000;
    private static boolean tcpKeepAliveEnabled = true;
    private static boolean tcpCrlfKeepAlive = true;
    /**
     * The TCP keep-alive interval and timeout have no setter and stay 0.
     */
    private static long tcpKeepAliveInterval = 0;
    private static long tcpKeepAliveTimeout = 0;
    private static boolean tlsKeepAlive = true;
    /**
     * These stay 0 until setTlsKeepAlive is called; only the tlsKeepAlive flag is on by default.
     */
    private static long tlsKeepAliveInterval = 0;
    private static long tlsKeepAliveTimeout = 0;
    /**
     * In millis, as its setter says, so idle TLS connections are cleaned up once a minute by
     * default.
     */
    private static long tlsCleanupInterval = 60000;
    /**
     * tlsAcceptIncoming and tlsNeedClientAuth keep these defaults, since no setter changes them.
     */
    private static boolean tlsAcceptIncoming = true;
    private static boolean tlsNeedClientAuth = false;
    /** key store: a raw resource id as decimal text, with its passwords and type */
    private static String tlsKeyStore;
    private static String tlsKeyStorePassword;
    private static String tlsKeyPassword;
    private static String tlsKeyStoreType = "BKS";
    private static String tlsTrustStoreType = "BKS";
    private static String tlsSecurityProvider = "BC";
    /** the key manager's algorithm, empty for the platform's default */
    private static String tlsKeyAlgorithm = "";
    /** outgoing TLS connections check that the certificate names the host they were opened to */
    private static boolean tlsVerifyHostname = false;
    /** certificate stores as file, password pairs */
    private static final List<String> certificateStores = new ArrayList<String>();
    /**
     * A transport type with no entry has no listen points, and getListenPoints then reports an
     * empty list.
     */
    private static final Map<TransportType, List<ListenPointConfig>> listenPoints =
            new EnumMap<TransportType, List<ListenPointConfig>>(TransportType.class);

    private TransportConfig() {
    }

    public static boolean isCheckReceived() { return checkReceived; }
    public static boolean isAddRport() { return addRport; }
    public static boolean isRportAlways() { return rportAlways; }
    public static boolean isDnsSingleTransport() { return dnsSingleTransport; }
    public static boolean isStrictMode() { return strictMode; }
    public static int getUdpQueueSize() { return udpQueueSize; }
    public static int getUdpTrafficClass() { return udpTrafficClass; }
    public static int getTcpBacklog() { return tcpBacklog; }
    public static int getTlsBacklog() { return tlsBacklog; }
    /**
     * Returns the same value as getTlsBacklog; there is no separate field.
     */
    public static int getTlsAcceptBacklog() { return tlsBacklog; }
    public static long getTcpIdleTimeout() { return tcpIdleTimeout; }
    public static long getTcpKeepAlivePeriod() { return tcpKeepAlivePeriod; }
    public static boolean isTcpKeepAliveEnabled() { return tcpKeepAliveEnabled; }
    public static boolean isTcpCrlfKeepAlive() { return tcpCrlfKeepAlive; }
    public static long getTcpKeepAliveInterval() { return tcpKeepAliveInterval; }
    public static long getTcpKeepAliveTimeout() { return tcpKeepAliveTimeout; }
    public static boolean isTlsKeepAlive() { return tlsKeepAlive; }
    public static long getTlsKeepAliveInterval() { return tlsKeepAliveInterval; }
    public static long getTlsKeepAliveTimeout() { return tlsKeepAliveTimeout; }
    public static long getTlsCleanupInterval() { return tlsCleanupInterval; }
    public static boolean isTlsAcceptIncoming() { return tlsAcceptIncoming; }
    public static boolean isTlsNeedClientAuth() { return tlsNeedClientAuth; }
    public static String getTlsKeyStore() { return tlsKeyStore; }
    public static String getTlsKeyStorePassword() { return tlsKeyStorePassword; }
    public static String getTlsKeyPassword() { return tlsKeyPassword; }
    public static String getTlsKeyStoreType() { return tlsKeyStoreType; }
    public static String getTlsTrustStoreType() { return tlsTrustStoreType; }
    public static String getTlsSecurityProvider() { return tlsSecurityProvider; }
    public static String getTlsKeyAlgorithm() { return tlsKeyAlgorithm; }
    public static boolean isTlsVerifyHostname() { return tlsVerifyHostname; }
    /**
     * Stores and passwords sit in one flat list, so store i is at 2*i and its password at 2*i+1;
     * two added stores give four entries and a count of 2.
     */
    public static int getCertificateStoreCount() { return certificateStores.size() / 2; }
    public static String getCertificateStore(int i) { return certificateStores.get(2 * i); }
    public static String getCertificateStorePassword(int i) { return certificateStores.get(2 * i + 1); }

    public static List<ListenPointConfig> getListenPoints(TransportType type) {
        List<ListenPointConfig> list = listenPoints.get(type);
        // A type never added gets a fresh empty list on each call, so adding to that list changes
        // nothing. For a type that has points, the stored list itself is returned, and changes to
        // it reach the configuration.
        return list == null ? new ArrayList<ListenPointConfig>() : list;
    }

    public static void addListenPoint(TransportType type, ListenPointConfig lp) {
        // The list is created on a type's first point, so the points of each type keep the order
        // they were added in.
        if (!listenPoints.containsKey(type)) {
            listenPoints.put(type, new ArrayList<ListenPointConfig>());
        }
        listenPoints.get(type).add(lp);
    }

    public static void clearListenPoints() {
        // Removes the points of every transport type and leaves all other settings as they are.
        listenPoints.clear();
    }

    /** keyStore is a raw resource id as decimal text */
    public static void setTlsKeyStore(String keyStore, String storePassword, String keyPassword) {
        // The three values are replaced together; nothing is checked or loaded here.
        tlsKeyStore = keyStore;
        tlsKeyStorePassword = storePassword;
        tlsKeyPassword = keyPassword;
    }

    public static void addCertificateStore(String store, String password) {
        // Store and password are always added as a pair, which keeps the flat list even so the
        // index arithmetic above holds.
        certificateStores.add(store);
        certificateStores.add(password);
    }

    /** type of the key and certificate stores, and the provider that reads them */
    public static void setTlsStoreType(String type, String securityProvider) {
        tlsKeyStoreType = type;
        // The key store and trust store always share the type set here.
        tlsTrustStoreType = type;
        tlsSecurityProvider = securityProvider;
    }

    public static void setTlsKeyAlgorithm(String algorithm) {
        tlsKeyAlgorithm = algorithm;
    }

    public static void setTlsVerifyHostname(boolean verify) {
        tlsVerifyHostname = verify;
    }

    /** CRLF pings of outgoing TLS connections every interval, closed without pong in timeout (millis) */
    public static void setTlsKeepAlive(boolean enabled, long interval, long timeout) {
        // The three keep-alive values change together; disabling keeps the given interval and
        // timeout stored.
        tlsKeepAlive = enabled;
        tlsKeepAliveInterval = interval;
        tlsKeepAliveTimeout = timeout;
    }

    /** millis between two keep-alives of a TCP connection */
    public static void setTcpKeepAlivePeriod(long period) {
        tcpKeepAlivePeriod = period;
    }

    /** millis between two cleanups of idle TLS connections */
    public static void setTlsCleanupInterval(long interval) {
        tlsCleanupInterval = interval;
    }
}
