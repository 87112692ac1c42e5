package com.oblezo.sip.stack.util;

import com.oblezo.sip.stack.message.SipMessage;

import java.nio.charset.StandardCharsets;

/**
 * The stack's own payload encoding of datagrams, off unless a message is marked for it: an
 * encoded datagram is a marker followed by the message bytes XORed with a key. A request that came
 * encoded gets its responses and CANCEL encoded too.
 */
public final class EncryptionUtils {
    private static final byte[] MARKER = {0, 'P', 'E', 0};
    private static byte[] key;

    private EncryptionUtils() {
    }

    public static synchronized void ensureInitialized() {
        if (key == null) {
            key = "oblezo-sip".getBytes(StandardCharsets.US_ASCII);
        }
    }

    /** Marks m to be sent encoded. */
    public static void encrypt(SipMessage m) {
        m.encrypted = true;
    }

    /** Marks m as received encoded. */
    public static void markDecrypted(SipMessage m) {
        m.encrypted = true;
    }

    public static boolean isEncrypted(SipMessage m) {
        return m.encrypted;
    }

    public static boolean isEncrypted(byte[] data) {
        if (data.length < MARKER.length) {
            return false;
        }
        for (int i = 0; i < MARKER.length; i++) {
            if (data[i] != MARKER[i]) {
                return false;
            }
        }
        return true;
    }

    public static byte[] encrypt(byte[] data) {
        byte[] out = new byte[MARKER.length + data.length];
        System.arraycopy(MARKER, 0, out, 0, MARKER.length);
        for (int i = 0; i < data.length; i++) {
            out[MARKER.length + i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return out;
    }

    public static byte[] decrypt(byte[] data) {
        byte[] out = new byte[data.length - MARKER.length];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) (data[MARKER.length + i] ^ key[i % key.length]);
        }
        return out;
    }
}
