package com.oblezo.android.pico;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.oblezo.android.infra.intentservice.WakefulIntentService;
import com.oblezo.android.pico.intentservice.DialerService;

/**
 * Offered beside the native dialer for a number dialled natively while call interception is on
 * (OutCallReceiver.setInterceptEnabled enables and disables it): asks whether the call goes out
 * over GSM or over VoIP.
 */
public class CallInterceptionActivity extends Activity implements View.OnClickListener {
    String phoneNumber;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Uri data = getIntent().getData();
        phoneNumber = data == null ? null : data.getSchemeSpecificPart();
        if (phoneNumber == null || phoneNumber.equals("")) {
            finish();
            return;
        }
        setContentView(LayoutRes.call_interception);
        ((TextView) findViewById(IdRes.intercepted_number)).setText(phoneNumber);
        findViewById(IdRes.gsm_call_button).setOnClickListener(this);
        findViewById(IdRes.voip_call_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == IdRes.gsm_call_button) {
            // turns interception off for a moment, so the native call isn't offered here again
            FeatureFlags.dialGsmNumber(this, phoneNumber);
        } else {
            placeVoipCall();
        }
        finish();
    }

    /** As OutCallReceiver does: DialerService opens the dial pad, which calls the number. */
    void placeVoipCall() {
        PhApp.natvieCallPhoneNumber = phoneNumber;
        WakefulIntentService.acquireWakeLock(this);
        startService(new Intent(this, DialerService.class));
    }
}
