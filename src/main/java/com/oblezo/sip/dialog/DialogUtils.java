package com.oblezo.sip.dialog;

import com.oblezo.tls.ListenEndpoint;

/** Operations over every live dialog. */
public final class DialogUtils {

    private DialogUtils() {
    }

    /** After a new registration the dialogs send their next requests from these listen points. */
    public static void resetListenPoints(ListenEndpoint[] listenPoints) {
        for (Dialog2 dialog : DialogManager.getDialogs()) {
            dialog.setListenPoints(listenPoints);
        }
    }
}
