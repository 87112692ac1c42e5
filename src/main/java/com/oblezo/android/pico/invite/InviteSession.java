package com.oblezo.android.pico.invite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

/**
 * One round of invitations: hands the addresses and the text to the device's mail or SMS app,
 * and follows the screen's lifecycle while that app is open.
 */
public final class InviteSession {

    /** The screen's lifecycle, as the session follows it. */
    public static final class LifecycleHelper {
        private boolean resumed = true;
        private boolean destroyed;

        public void onResume() {
            resumed = true;
        }

        public void onPause() {
            resumed = false;
        }

        public void onDestroy() {
            destroyed = true;
        }

        public boolean isActive() {
            return resumed && !destroyed;
        }
    }

    private final LifecycleHelper lifecycleHelper = new LifecycleHelper();
    private final Activity activity;

    public InviteSession(Activity activity) {
        this.activity = activity;
    }

    public LifecycleHelper getLifecycleHelper() {
        return lifecycleHelper;
    }

    /** Opens the mail app with the addresses (e-mail addresses) and the text. */
    public void sendEmail(List<String> addresses, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, addresses.toArray(new String[addresses.size()]));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(intent);
    }

    /** Opens the SMS app with the numbers and the text. */
    public void sendSms(List<String> numbers, String text) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + TextUtils.join(";", numbers)));
        intent.putExtra("sms_body", text);
        activity.startActivity(intent);
    }
}
