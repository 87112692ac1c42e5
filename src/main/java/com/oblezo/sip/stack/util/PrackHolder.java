package com.oblezo.sip.stack.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The reliable provisional responses (RFC 3262) of a dialog: those sent and not yet PRACKed, by
 * RSeq, the next RSeq, and the RSeqs of received ones already PRACKed.
 */
public final class PrackHolder {
    private final Map<Long, PendingPrack> pending = new HashMap<Long, PendingPrack>();
    final Set<Long> acknowledged = new HashSet<Long>();
    long nextRSeq = 1 + new java.util.Random().nextInt(1000);

    public synchronized PendingPrack find(long rseq) {
        return pending.remove(rseq);
    }

    synchronized void add(long rseq, PendingPrack job) {
        pending.put(rseq, job);
    }
}
