package com.oblezo.registration;

import com.oblezo.sip.message.PathHeader;
import com.oblezo.sip.message.auth.AuthCredentials;
import com.oblezo.sip.stack.message.RouteHeader;
import com.oblezo.sip.stack.message.SipHeader;
import com.oblezo.sip.stack.message.SipRequest;
import com.oblezo.sip.stack.message.SipUriBuilder;
import com.oblezo.sip.stack.message.auth.AuthCallbacks;
import com.oblezo.tls.TransportInfo;
import com.oblezo.tls.TransportType;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A SIP account: its address (user@domain, the registrar at the domain and port), credentials,
 * registration state and what the registrar answered (routes, paths, GRUU, minimum expiry), STUN
 * settings, and the extra headers of its requests by method.
 */
public final class Account2 implements AuthCallbacks {
    private final String userName;
    private final String authUser;
    private final String password;
    private final String domain;
    private final String registrarUri;
    private final TransportType transport;
    private int expires;
    private int minExpires;
    private int registered;
    private RegistrationClient currentClient;
    private RouteHeader[] preconfRoutes;
    private PathHeader[] paths;
    private String gruu;
    private InetSocketAddress stunServer;
    private int stunTimeout;
    private boolean stunSipEnabled;
    private boolean stunRtpEnabled;
    private InetSocketAddress mappedAddress;
    private final Map<String, List<SipHeader>> headers = new HashMap<String, List<SipHeader>>();

    /**
     * @param protocol "sip" or "sips"
     * @param port     the registrar's port at the domain, or null for the default
     */
    Account2(String protocol, String domain, String userName, String authUser, String password, TransportType transport,
             String port, int expires) {
        this.domain = domain;
        this.userName = userName;
        this.authUser = authUser != null && authUser.length() > 0 ? authUser : userName;
        this.password = password;
        this.transport = transport;
        // 0: none given (the app's account screens and login give none); RFC 3261's default of an hour
        this.expires = expires > 0 ? expires : 3600;
        String uri = (protocol != null ? protocol : "sip") + ":" + userName + "@" + domain;
        if (port != null && port.length() > 0) {
            uri += ":" + port;
        }
        if (transport == TransportType.TCP) {
            uri += ";transport=tcp";
        }
        registrarUri = uri;
    }

    public static String stateName(int state) {
        return state == 1 ? "registered" : "unregistered";
    }

    public String getUserName() { return userName; }
    public String getDomain() { return domain; }
    /** The display name of From: the user name. */
    public String getDisplayName() { return userName; }
    public String getRegistrarUri() { return registrarUri; }
    /** The outbound proxy: the account sends to its registrar directly. */
    public SipUriBuilder getOutboundProxy() { return null; }
    public boolean isUseFixedTransport() { return false; }
    public TransportInfo getFixedTransportInfo() { return null; }

    /** The registration interval asked for, at least the registrar's minimum (423). */
    public int getExpires() { return Math.max(expires, minExpires); }
    public void setRegisterExpires(int expires) { this.expires = expires; }
    public void setMinExpires(int minExpires) { this.minExpires = minExpires; }

    public int getRegistered() { return registered; }
    public void setRegistered(int registered) { this.registered = registered; }
    RegistrationClient getCurrentClient() { return currentClient; }
    void setCurrentClient(RegistrationClient client) { currentClient = client; }

    public void setPreconfRoutes(RouteHeader[] routes) { preconfRoutes = routes; }
    public boolean hasPreRoute() { return preconfRoutes != null && preconfRoutes.length > 0; }
    public RouteHeader getPreRoute() { return preconfRoutes[0]; }
    public void setPaths(PathHeader[] paths) { this.paths = paths; }
    public boolean hasPath() { return paths != null && paths.length > 0; }
    public PathHeader getPath() { return paths[0]; }
    public void setGruu(String gruu) { this.gruu = gruu; }

    public void setStun(InetSocketAddress server, int timeout, boolean sipEnabled, boolean rtpEnabled) {
        stunServer = server;
        stunTimeout = timeout;
        stunSipEnabled = sipEnabled;
        stunRtpEnabled = rtpEnabled;
    }
    public InetSocketAddress getStunServer() { return stunServer; }
    public int getStunTimeout() { return stunTimeout; }
    public boolean isStunEnabled() { return stunSipEnabled; }
    public void setMappedAddress(InetSocketAddress address) { mappedAddress = address; }

    /** The account's credentials answer every realm. */
    @Override
    public AuthCredentials findRealm(String realm) {
        return new AuthCredentials(realm, authUser, password);
    }

    /** Credentials are computed for each challenge: there is nothing to forget. */
    public void resetAuth() {
    }

    /** Extra headers of the requests of a method ("REGISTER", "INVITE", "INVITE-RESPONSE"...). */
    public synchronized void setHeaders(String method, List<SipHeader> list) {
        headers.put(method, list);
    }

    public void setExtraHeaders(String method, List<SipHeader> list) {
        setHeaders(method, list);
    }

    public synchronized Map<String, List<SipHeader>> getHeaders() {
        return new HashMap<String, List<SipHeader>>(headers);
    }

    /** Adds the extra headers of method to request, before it goes out. */
    public synchronized void recordRequest(String method, SipRequest request) {
        List<SipHeader> list = headers.get(method);
        if (list != null) {
            for (SipHeader h : list) {
                request.setHeader((SipHeader) h.clone());
            }
        }
    }

    @Override
    public String toString() {
        return userName + "@" + domain + " " + stateName(registered);
    }
}
