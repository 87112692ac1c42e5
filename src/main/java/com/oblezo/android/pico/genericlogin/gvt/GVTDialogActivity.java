/*
 * show starts this screen with the failing error code in the ERROR extra, and onCreate puts that
 * code into the failure message. Each of the three buttons' listeners ends in close, which
 * finishes the screen and, when asked, resumes the shared GVTLoginFlow at its current step.
 */
package com.oblezo.android.pico.genericlogin.gvt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.oblezo.android.pico.LayoutIds2;
import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.ViewIds;

/**
 * The GVT flow's error, as a screen over the login screen: OK and Retry run the flow's step again,
 * Dismiss only closes it.
 */
public class GVTDialogActivity extends Activity {

    static void show(Context context, int errorCode) {
        context.startActivity(new Intent(context, GVTDialogActivity.class).putExtra("ERROR", errorCode));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The message shows the code from the ERROR extra, or -1 when the extra is missing.
        setContentView(LayoutIds2.gvt_dialog);
        ((TextView) findViewById(ViewIds.gvt_dialog_message)).setText(
                getString(StringIds.gvt_login_failed, getIntent().getIntExtra("ERROR", -1)));
        findViewById(ViewIds.gvt_dialog_ok).setOnClickListener(new DialogOkClickListener(this));
        findViewById(ViewIds.gvt_dialog_retry).setOnClickListener(new DialogRetryClickListener(this));
        findViewById(ViewIds.gvt_dialog_dismiss).setOnClickListener(new DialogDismissClickListener(this));
    }

    /**
     * At the LOGIN step, resuming starts a new GVTLoginTask, so a retry sends both CMMS requests
     * again.
     */
    final void close(boolean resume) {
        finish();
        if (resume) {
            GVTLoginFlow.getInstance().resume();
        }
    }
}
