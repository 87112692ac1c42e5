package com.oblezo.tls;

/**
 * Buffer used by {@link TlsConnectionTable}
 * to store last 20 samples of connections count
 */
final class PingSampleBuffer {
    private int index;

    private int[] samples;

    public PingSampleBuffer() {
        samples = new int[20];
    }

    ////////////////////////// API for TlsConnectionTable

    public final synchronized void addSample(int count) {
        // The index advances before the write, so the first sample goes to slot 1 and the 21st
        // overwrites slot 1.
        index = (index + 1) % samples.length;
        samples[index] = count;
    }
}
