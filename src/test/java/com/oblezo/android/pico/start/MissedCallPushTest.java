/*
 * Sends a missed-call push to the PushSession rule's token and expects the app to post a
 * notification whose text names the caller's number.
 */
package com.oblezo.android.pico.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * A call that the user missed, announced by the push server, is fetched for the logged-in user and shown
 * (MissedCallsIntentService).
 */
@RunWith(RobolectricTestRunner.class)
public class MissedCallPushTest {

    @Rule
    public final PushSession session = new PushSession();

    @Test
    public void aMissedCallPushedForTheUserIsShown() throws Exception {
        ShadowNotificationManager notifications = shadowOf(session.app.getSystemService(NotificationManager.class));
        session.cmpns.missedCall(session.token, "+15550100", "call-7");
        // The assertion needs a notification posted under id 173 by the time Screens.serve
        // returns.
        assertTrue(Screens.serve(session.app, () -> notifications.getNotification(173) != null));
        // The text comes from the notification's EXTRA_TEXT extra; String.valueOf turns a missing
        // value into "null" instead of throwing, so the equality check fails cleanly.
        assertEquals("Missed call: +15550100",
                String.valueOf(notifications.getNotification(173).extras.getCharSequence(Notification.EXTRA_TEXT)));
    }
}
