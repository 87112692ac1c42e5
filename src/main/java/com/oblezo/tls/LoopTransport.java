/*
 * Keeps LOOP listen points in a static registry and delivers messages between them inside the
 * process. sendMessage finds the listen point at the remote address, turns the message into bytes
 * and parses them back, so the receiver gets a separate message object. It then queues that object
 * on a single-thread executor, so delivery happens after sendMessage returns and in the order
 * sent.
 */
package com.oblezo.tls;

import com.oblezo.sip.stack.TransportException;
import com.oblezo.sip.stack.message.SipMessage;
import com.oblezo.sip.stack.message.SipRequest;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Transport inside the process: a message sent to a LOOP listen point is read back from its bytes
 * and handed to the message listener as if it had come from the network.
 */
public final class LoopTransport {
    private static final ListenPointRegistry listenPoints = new ListenPointRegistry();
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private LoopTransport() {
    }

    static final class LoopListenPoint extends ListenEndpoint {
        LoopListenPoint(InetAddress address, int port) {
            this.address = address;
            this.port = port;
        }

        @Override
        public TransportType getTransport() {
            return TransportType.LOOP;
        }
    }

    public static boolean addListenPoint(InetAddress address, int port, int subnet) {
        LoopListenPoint lp = new LoopListenPoint(address, port);
        lp.setSubnet(subnet);
        // Returns false when a point with the same address and port is already registered.
        return listenPoints.add(lp);
    }

    public static ListenEndpoint[] getListenPoints() {
        return listenPoints.getAll();
    }

    public static void sendMessage(SipMessage m, TransportInfo tinfo, int flags) throws TransportException {
        tinfo.validate();
        TransportAddress to = tinfo.getCurrentRemoteAddress();
        ListenEndpoint target = listenPoints.find(to.address, to.port);
        if (target == null) {
            // An unknown destination is reported through handleError with the caller's flags, and
            // nothing is delivered.
            TransportManager.handleError(flags, tinfo, new IOException("no loop listen point " + to));
            return;
        }
        ListenEndpoint from = tinfo.getListenPoint(TransportType.LOOP);
        try {
            SipMessage received = SipMessage.parse(new ByteArrayInputStream(m.getBytes()), true);
            // The receiver sees the sender's LOOP listen point as its remote address and target as
            // its local point.
            TransportInfo info = new TransportInfo(from.address, from.port, target);
            if (received.isRequest()) {
                // Requests get the same Via check as requests read from TCP.
                TransportManager.checkVia((SipRequest) received, info);
            }
            executor.execute(new ReceiveTask(received, info));
        } catch (IOException e) {
            TransportManager.handleError(flags, tinfo, e);
        }
    }
}
