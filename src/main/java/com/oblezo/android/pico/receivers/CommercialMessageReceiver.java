/*
 * Opens the commercial message stored in preferences when its broadcast arrives. The stored
 * message is read and cleared in one pass, so each saved message is acted on at most once. A BEZEQ
 * message is also passed by id to its handler. The user is then sent to the message's url in a
 * viewer or, when it has no url, to the splash screen.
 */
package com.oblezo.android.pico.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.oblezo.android.notifications.CommercialMessageObject;
import com.oblezo.android.pico.SplashActivity;
import com.oblezo.android.pico.genericlogin.bezeq.CommercialMessageHandler;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.android.pico.prefs.TypedPrefKey;

public class CommercialMessageReceiver extends BroadcastReceiver 
{
	
    public void onReceive(Context context, Intent intent)
    {
        CommercialMessageObject commercialMessageObject = (CommercialMessageObject)Prefs.getTypedJson(TypedPrefKey.COMMERCIAL_MESSAGE);
        (new StringBuilder("broadcastReceiver CommercialMessageObject: ")).append(commercialMessageObject);
        Prefs.setTypedJson(TypedPrefKey.COMMERCIAL_MESSAGE, (Object)null);
        if(commercialMessageObject == null)
        {
            return;
        }
        switch(commercialMessageObject.getCommercialMessageType())
        {
            default:
                break;

            case BEZEQ: 
                CommercialMessageHandler.getInstance().handleMessage(commercialMessageObject.getId());
                break;
        }
        // A null or empty url opens the splash activity. Any other value is parsed as a Uri for an
        // ACTION_VIEW intent, and the platform picks the app that handles it.
        if(commercialMessageObject.getUrl() == null || commercialMessageObject.getUrl().equals(""))
        {
            Intent intent1 = new Intent(context, SplashActivity.class);
            intent1.addFlags(0x10000000);
            context.startActivity(intent1);
            return;
        } else
        {
            Intent intent2 = new Intent("android.intent.action.VIEW");
            intent2.setData(Uri.parse(commercialMessageObject.getUrl()));
            intent2.addFlags(0x10000000);
            context.startActivity(intent2);
            return;
        }
    }
}
