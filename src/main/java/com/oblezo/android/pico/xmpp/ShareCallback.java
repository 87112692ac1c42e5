/*
 * Tracks upload progress per message id and refreshes the conversation list. Each progress
 * callback stores a percentage and each finish removes the entry. Either way, a snapshot of the
 * whole map is posted to the activity's handler in a ListUpdateRunnable.
 */
package com.oblezo.android.pico.xmpp;

import com.oblezo.android.pico.contentsharing.ShareListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows on the messages how the uploads of their content go: percent sent by message id.
 */
final class ShareCallback implements ShareListener {
    final XMPPConversationActivity activity;
    /**
     * Read and written only while holding its own lock; the UI thread only ever gets copies.
     */
    private final Map<Long, Integer> progress = new HashMap<Long, Integer>();

    ShareCallback(XMPPConversationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onShareProgress(long messageId, long sent, long total) {
        Map<Long, Integer> copy;
        synchronized (progress) {
            // sent * 100 is computed as a long before dividing, so 3 of 8 bytes gives 300 / 8 = 37
            // percent; a zero total gives 0 instead of dividing by zero.
            progress.put(messageId, total > 0 ? (int) (sent * 100 / total) : 0);
            // The copy is taken inside the lock so the posted runnable can read it while later
            // callbacks keep changing the map.
            copy = new HashMap<Long, Integer>(progress);
        }
        post(copy, false);
    }

    @Override
    public final void onShareDone(long messageId, String url) {
        Map<Long, Integer> copy;
        synchronized (progress) {
            progress.remove(messageId);
            copy = new HashMap<Long, Integer>(progress);
        }
        // A finished upload passes true for scrollToEnd, whereas progress updates pass false.
        post(copy, true);
    }

    private void post(Map<Long, Integer> copy, boolean scrollToEnd) {
        // Until the activity has both its handler and its adapter, updates are still stored but
        // not posted.
        if (activity.handler != null && activity.adapter != null) {
            activity.handler.post(new ListUpdateRunnable(this, copy, scrollToEnd));
        }
    }
}
