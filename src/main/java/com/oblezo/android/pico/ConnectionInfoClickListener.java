/*
 * Click handler that opens the info screen with its stored title and message resource ids. It
 * skips the call and push-mode checks that the connection-image handler applies.
 */
package com.oblezo.android.pico;

import android.content.Intent;
import android.view.View;

import com.oblezo.log.LogUtils;

final class ConnectionInfoClickListener implements View.OnClickListener {
    private final BasePicoActivity activity;

    private final int titleResId;
    private final int messageResId;

    ConnectionInfoClickListener(BasePicoActivity activity, int titleResId, int messageResId) {
        this.activity = activity;
        this.titleResId = titleResId;
        this.messageResId = messageResId;
    }

    @Override
    public final void onClick(View paramAnonymousView) {
        String TAG = "BaseActivity";
        LogUtils.logDebug(TAG, "connectionImage clicked");
        // The extras use the same title_ref and message_ref keys as the connection-image handler,
        // so both open the info activity the same way.
        Intent localIntent = new Intent(activity, InfoActivity.class);
        localIntent.putExtra("title_ref", titleResId);
        localIntent.putExtra("message_ref", messageResId);
        activity.startActivity(localIntent);
    }
}
