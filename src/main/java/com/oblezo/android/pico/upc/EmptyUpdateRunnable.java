/*
 * A task whose run does nothing; ContactUpdateListener posts one to the activity's handler on each
 * contact change.
 */
package com.oblezo.android.pico.upc;

final class EmptyUpdateRunnable implements Runnable {
    final ContactUpdateListener parent;

    EmptyUpdateRunnable(final ContactUpdateListener contactupdatelistener) {
        this.parent = contactupdatelistener;
    }

    @Override
    public final void run() {
    }
}
