/*
 * Sends a 20-byte STUN Binding request with a random 12-byte transaction ID from the caller's UDP
 * socket, and resends it until parse() finds a Binding success response that has that ID and an
 * address attribute. The address goes to the callback and execute() returns; if no such answer
 * comes before timeoutMillis, the callback is not called. The socket's read timeout changes during
 * the wait and is put back only when restoreTimeout is set.
 */
package com.oblezo.stun;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.security.SecureRandom;

/**
 * A STUN Binding request (RFC 5389) sent from a UDP socket: the (XOR-)MAPPED-ADDRESS of the
 * answer is the public address of that socket. Sent again at 500 ms doubling, until timeoutMillis.
 */
public final class StunRequest {
    private static final int MAGIC_COOKIE = 0x2112A442;
    private final DatagramSocket socket;
    private final InetAddress server;
    private final int port;
    private final StunCallback callback;
    private final int timeoutMillis;
    private final byte[] transactionId = new byte[12];

    public StunRequest(DatagramSocket socket, InetAddress server, int port, StunCallback callback, int timeoutMillis) {
        this.socket = socket;
        this.server = server;
        this.port = port;
        this.callback = callback;
        this.timeoutMillis = timeoutMillis;
        new SecureRandom().nextBytes(transactionId);
    }

    /** Sends the request and waits for the answer; callback gets it, or nothing on timeout. */
    public void execute(boolean restoreTimeout) throws IOException {
        // The request is type 0x0001 with attribute length 0, then the magic cookie and the ID.
        // The same buffer is resent, so every retransmission carries the same ID.
        ByteBuffer request = ByteBuffer.allocate(20).putShort((short) 0x0001).putShort((short) 0).putInt(MAGIC_COOKIE).put(transactionId);
        int oldTimeout = socket.getSoTimeout();
        long end = System.currentTimeMillis() + timeoutMillis;
        try {
            // Example with timeoutMillis 3000 and no answer: the reads wait 500, then 1000, then
            // 1500 (cut by the deadline), so the request is sent three times. A datagram that
            // parses to null also ends the wait and leads to a resend.
            for (int wait = 500; System.currentTimeMillis() < end; wait *= 2) {
                socket.send(new DatagramPacket(request.array(), 20, server, port));
                // The timeout is at least 1, because a timeout of 0 would block without limit once
                // the deadline has passed.
                socket.setSoTimeout((int) Math.max(1, Math.min(wait, end - System.currentTimeMillis())));
                DatagramPacket p = new DatagramPacket(new byte[1500], 1500);
                try {
                    socket.receive(p);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                InetSocketAddress mapped = parse(ByteBuffer.wrap(p.getData(), 0, p.getLength()));
                if (mapped != null) {
                    callback.onMappedAddress(mapped);
                    return;
                }
            }
        } finally {
            if (restoreTimeout) {
                socket.setSoTimeout(oldTimeout);
            }
        }
    }

    /** The mapped address of a Binding success response to this request, or null. */
    private InetSocketAddress parse(ByteBuffer b) throws IOException {
        if (b.remaining() < 20 || b.getShort() != 0x0101) {
            return null;
        }
        int length = b.getShort() & 0xffff;
        b.getInt();
        byte[] id = new byte[12];
        b.get(id);
        if (!java.util.Arrays.equals(id, transactionId)) {
            return null;
        }
        while (length >= 4 && b.remaining() >= 4) {
            int type = b.getShort() & 0xffff;
            int attrLength = b.getShort() & 0xffff;
            // Values are padded to 4 bytes, so attrLength 5 puts next 8 bytes on.
            int next = b.position() + ((attrLength + 3) & ~3);
            if ((type == 0x0020 || type == 0x0001) && attrLength >= 8) {
                b.get();
                boolean ipv4 = b.get() == 1;
                int p = b.getShort() & 0xffff;
                byte[] a = new byte[ipv4 ? 4 : 16];
                b.get(a);
                if (type == 0x0020) {
                    // The port is XORed with the cookie's top 16 bits, 0x2112: 0x3512 on the wire
                    // gives 0x1400, which is port 5120.
                    p ^= MAGIC_COOKIE >>> 16;
                    // The key is the cookie followed by the ID. IPv4 uses its first 4 bytes and
                    // IPv6 uses all 16.
                    byte[] key = ByteBuffer.allocate(16).putInt(MAGIC_COOKIE).put(transactionId).array();
                    for (int i = 0; i < a.length; i++) {
                        a[i] ^= key[i];
                    }
                }
                return new InetSocketAddress(InetAddress.getByAddress(a), p);
            }
            length -= next - b.position() + 4;
            b.position(Math.min(next, b.limit()));
        }
        return null;
    }
}
