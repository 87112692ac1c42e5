package com.oblezo.tls;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * Input of a TLS connection. The stack's payload encoding (EncryptionUtils) applies to datagrams
 * only, so on a stream the bytes come as they were sent.
 */
final class DecodingInputStream extends FilterInputStream {

    DecodingInputStream(InputStream in) {
        super(in);
    }
}
