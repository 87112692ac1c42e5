package com.oblezo.sip.dialog;

import com.oblezo.transaction.ServerTransaction;

/** Told of a REFER within the dialog, which the handler answers, and of the end of its subscription. */
public interface ServerReferCallbacks {

    void onRefer(ServerTransaction transaction);

    void onUnsubscribe();
}
