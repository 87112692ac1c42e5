package com.oblezo.android.infra;

import java.net.InetAddress;

/**
 * The active network as the login screens check it before they reach the server.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    public static NetworkType getNetworkType() {
        return NetworkStatus.fromContext(AppContext.getContext()).getType();
    }

    public static boolean isConnected() {
        return getNetworkType() != NetworkType.NONE;
    }

    /** Whether the host's name resolves; a null or empty host is not reachable. */
    public static boolean isReachable(String host) {
        if (host == null || host.equals("")) {
            return false;
        }
        try {
            InetAddress.getByName(host);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
