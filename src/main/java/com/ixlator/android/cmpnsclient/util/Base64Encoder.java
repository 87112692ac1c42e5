package com.ixlator.android.cmpnsclient.util;

import android.util.Base64;

import java.io.IOException;

/**
 * Base64 text of bytes on one line, as an HTTP Basic header carries it.
 */
public final class Base64Encoder {

    private Base64Encoder() {
    }

    public static String encode(byte[] data) throws IOException {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
