package com.oblezo.android.engine.xmpp.connection;

import com.oblezo.android.pico.model.XmppServer;
import com.oblezo.log.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.ping.PingManager;

/**
 * The chat's connection to its XMPP server (Smack over TCP): the account and servers that the login
 * gave, tried in order until one takes the login; kept alive by pings and re-made after a drop.
 */
public final class XmppConnection {

    private static XmppConnection instance;

    private List<XmppServer> servers = new ArrayList<XmppServer>();
    private String user;
    private String password;
    private String domain;
    private String resource;
    private int keepAlive;
    private int reconnectDelay;
    private XMPPTCPConnection connection;

    private XmppConnection() {
    }

    public static synchronized XmppConnection getInstance() {
        if (instance == null) {
            instance = new XmppConnection();
        }
        return instance;
    }

    /**
     * Keeps the account and the servers for connect.
     *
     * @param keepAlive seconds between pings, 0 for none
     * @param reconnectDelay seconds before a dropped connection is made again
     */
    public final synchronized void configure(List<XmppServer> servers, String user, String password,
            String domain, String resource, int keepAlive, int reconnectDelay) {
        this.servers = new ArrayList<XmppServer>(servers);
        this.user = user;
        this.password = password;
        this.domain = domain;
        this.resource = resource;
        this.keepAlive = keepAlive;
        this.reconnectDelay = reconnectDelay;
    }

    /**
     * Connects and logs in to the first server that takes the account, unless already connected.
     *
     * @param beforeLogin given each new connection before its login, whose presence brings the waiting messages
     * @return the logged-in connection, or null when no server took it
     */
    public final synchronized XMPPTCPConnection connect(Consumer<XMPPTCPConnection> beforeLogin) {
        if (connection != null && connection.isAuthenticated()) {
            return connection;
        }
        close();
        for (XmppServer server : servers) {
            XMPPTCPConnection candidate = null;
            try {
                XMPPTCPConnectionConfiguration.Builder config = XMPPTCPConnectionConfiguration.builder()
                        .setUsernameAndPassword(user, password).setXmppDomain(domain).setHost(server.host)
                        .setPort(server.port).setSecurityMode(ConnectionConfiguration.SecurityMode.ifpossible);
                if (resource != null && resource.length() > 0) {
                    config.setResource(resource);
                }
                candidate = new XMPPTCPConnection(config.build());
                candidate.connect();
                beforeLogin.accept(candidate);
                candidate.login();
                PingManager.getInstanceFor(candidate).setPingInterval(keepAlive > 0 ? keepAlive : -1);
                ReconnectionManager reconnection = ReconnectionManager.getInstanceFor(candidate);
                reconnection.setReconnectionPolicy(ReconnectionManager.ReconnectionPolicy.FIXED_DELAY);
                reconnection.setFixedDelay(Math.max(1, reconnectDelay));
                reconnection.enableAutomaticReconnection();
                connection = candidate;
                return connection;
            } catch (Exception e) {
                LogUtils.logWarn("XmppConnection", "login at " + server.host + ":" + server.port + " failed: " + e);
                if (candidate != null) {
                    candidate.disconnect();
                }
            }
        }
        return null;
    }

    /** The logged-in connection, or null. */
    public final synchronized XMPPTCPConnection getConnection() {
        return connection != null && connection.isAuthenticated() ? connection : null;
    }

    public final synchronized boolean isConnected() {
        return getConnection() != null;
    }

    /** Drops the connection; connect makes it again with the same account. */
    public final synchronized void disconnect() {
        if (connection != null) {
            ReconnectionManager.getInstanceFor(connection).disableAutomaticReconnection();
            connection.disconnect();
        }
    }

    /** Drops the connection for good: the next connect makes a new one. */
    public final synchronized void close() {
        disconnect();
        connection = null;
    }

    /** Closes the connection and forgets the account and servers. */
    public final synchronized void reset() {
        close();
        servers = new ArrayList<XmppServer>();
        user = null;
        password = null;
        domain = null;
        resource = null;
    }
}
