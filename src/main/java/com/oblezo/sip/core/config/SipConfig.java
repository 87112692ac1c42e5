package com.oblezo.sip.core.config;

import android.content.Context;

import com.oblezo.sip.dialog.Dialog2;
import com.oblezo.sip.stack.config.TransportConfig;
import com.oblezo.sip.stack.util.Scheduler;

/**
 * The SIP stack's settings as the phone engine gives them before the stack starts: each init
 * method puts its layer back to the stack's defaults, the setters take the app's values, and
 * applyConfig hands them to the transport configuration that TransportManager.init reads. The TLS
 * setters, which the engine calls after applyConfig, hand theirs on at once instead.
 */
public final class SipConfig {
    private static Context context;
    private static long tcpKeepAlive = -1;
    private static int transportOption;

    private SipConfig() {
    }

    /** The stack's timers run on the scheduler, which starts with the stack. */
    public static void initTimers() {
        Scheduler.setExecutor(null);
    }

    /** Transactions are made per request; there is nothing to put back. */
    public static void initTransactionLayer() {
    }

    public static void initTransportLayer() {
        TransportConfig.clearListenPoints();
        tcpKeepAlive = -1;
        transportOption = 0;
    }

    /** Dialogs are made per call; there is nothing to put back. */
    public static void initDialogLayer() {
    }

    /** Headers are made per message; there is nothing to put back. */
    public static void initHeaderFactory() {
    }

    /** The parser keeps no state; there is nothing to put back. */
    public static void initParser() {
    }

    public static void initSessionTimers() {
        Dialog2.resetDefaultSessionExpires();
    }

    /** The period of the keep-alive on TCP connections, in milliseconds. */
    public static void setTcpKeepAlive(long millis) {
        tcpKeepAlive = millis;
    }

    /** The option of the listen points that the transports open (ListenPointConfig's subnet). */
    public static void setTransportOption(int option) {
        transportOption = option;
    }

    public static int getTransportOption() {
        return transportOption;
    }

    public static void setContext(Context ctx) {
        context = ctx;
    }

    /** keyStore: a raw resource id as decimal text. */
    public static void setKeyStore(String store, String storePassword, String keyPw) {
        TransportConfig.setTlsKeyStore(store, storePassword, keyPw);
    }

    /** trustStore: a raw resource id as decimal text. */
    public static void setTrustStore(String store, String password) {
        TransportConfig.addCertificateStore(store, password);
    }

    public static void setKeyStoreType(String type) {
        TransportConfig.setTlsStoreType(type, TransportConfig.getTlsSecurityProvider());
    }

    /** The key manager's algorithm; empty for the platform's default. */
    public static void setKeyAlgorithm(String algorithm) {
        TransportConfig.setTlsKeyAlgorithm(algorithm);
    }

    public static void setVerifyHostname(boolean verify) {
        TransportConfig.setTlsVerifyHostname(verify);
    }

    public static void applyConfig() {
        if (tcpKeepAlive != -1) {
            TransportConfig.setTcpKeepAlivePeriod(tcpKeepAlive);
        }
    }
}
