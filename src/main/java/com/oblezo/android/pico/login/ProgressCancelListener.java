package com.oblezo.android.pico.login;

import android.content.DialogInterface;

/**
 * The loading of a login web page was cancelled: the page's cancel listener is told, or, for the
 * UPC terms page, the terms count as declined.
 */
final class ProgressCancelListener implements DialogInterface.OnCancelListener {
    private final WebCancelListener listener;
    private final UPCLoginActivity upcActivity;

    ProgressCancelListener(BaseLoginActivity activity, WebCancelListener listener) {
        this.listener = listener;
        this.upcActivity = null;
    }

    ProgressCancelListener(UPCLoginActivity activity) {
        this.listener = null;
        this.upcActivity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (upcActivity != null) {
            UPCLoginActivity.onTermsResult(upcActivity, false);
        } else if (listener != null) {
            listener.onCancel();
        }
    }
}
