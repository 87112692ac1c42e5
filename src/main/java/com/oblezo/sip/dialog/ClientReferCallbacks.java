package com.oblezo.sip.dialog;

import com.oblezo.transaction.ServerTransaction;

/** Told of the NOTIFYs that report on a REFER that the dialog sent; the handler answers them. */
public interface ClientReferCallbacks {

    void onNotify(ServerTransaction transaction);
}
