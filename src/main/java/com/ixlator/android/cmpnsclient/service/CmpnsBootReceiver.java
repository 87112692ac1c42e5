/*
 * Starts CmpnsService whenever this receiver gets a broadcast; the intent's action is not checked,
 * so any broadcast routed here has the same effect.
 */
package com.ixlator.android.cmpnsclient.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixlator.android.cmpnsclient.util.Logger2;

public class CmpnsBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, CmpnsService.class);
        Logger2.debug("PushSocketReceiver", "onReceive PushSocketReceiver");
        context.startService(serviceIntent);
    }
}
