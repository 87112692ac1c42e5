package com.oblezo.android.pico;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

/**
 * CallInterceptionActivity for video, offered only while the login names a remote SIP account
 * server (OutCallReceiver.setInterceptEnabled): the VoIP choice places a video call.
 */
public class CallVideoInterceptionActivity extends CallInterceptionActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (!isFinishing()) {
            ((Button) findViewById(IdRes.voip_call_button)).setText(StringIds.video_call);
        }
    }

    /** The dial pad places the video call (its StartVideoCall extra). */
    @Override
    void placeVoipCall() {
        PhApp.isFromNativeCaller = true;
        Intent intent = new Intent(this, DialPadActivity.class);
        intent.putExtra("RemoteUID", phoneNumber);
        intent.putExtra("StartVideoCall", true);
        startActivity(intent);
    }
}
