package com.oblezo.util.io;

import java.io.FilterOutputStream;
import java.io.OutputStream;
import java.util.Base64;

/** Writes the Base64 text of the bytes written to it; whole 3-byte groups are written at once. */
public class Base64OutputStream extends FilterOutputStream {

    public Base64OutputStream(OutputStream out) {
        super(Base64.getEncoder().wrap(out));
    }
}
