package com.oblezo.sip.stack.util;

/** Sizes of the UDP parser thread pool. */
public final class Registry {
    private static int udpParserMinThreads = 1;
    private static int udpParserMaxThreads = 4;
    /** millis between two adjustments of the pool */
    private static int udpParserTerminatorInterval = 10000;

    private Registry() {
    }

    public static int getUdpParserMinThreads() {
        return udpParserMinThreads;
    }

    public static int getUdpParserMaxThreads() {
        return udpParserMaxThreads;
    }

    public static int getUdpParserTerminatorInterval() {
        return udpParserTerminatorInterval;
    }
}
