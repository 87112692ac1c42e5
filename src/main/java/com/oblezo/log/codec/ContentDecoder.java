/*
 * Turns Base64 text that wraps a gzip stream back into the uncompressed bytes. Malformed Base64
 * becomes an IOException, so callers catch one exception type. A buffer that is not gzip makes
 * GZIPInputStream throw in its constructor. The stream is read to its end into memory.
 */
package com.oblezo.log.codec;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * Decodes the content pages of a login result, which the service sends gzip-compressed and
 * Base64-encoded.
 */
public final class ContentDecoder {

    private ContentDecoder() {
    }

    public static byte[] decode(byte[] encoded) throws IOException {
        byte[] compressed;
        try {
            compressed = Base64.decode(encoded, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException("not Base64", e);
        }
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(compressed))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read reports the end of the stream with -1, which stops the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
