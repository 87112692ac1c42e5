/*
 * Checks that a push sent to the app's device token while it is logged in shows as a notification
 * with the push's header as title and body as text.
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

/** A notice that the push server sends while the app is open and logged in is shown. */
@RunWith(RobolectricTestRunner.class)
public class PushNoticeTest {

    @Rule
    public final PushSession session = new PushSession();

    @Test
    public void aNoticePushedWhileTheAppIsOpenIsShown() throws Exception {
        ShadowNotificationManager notifications = shadowOf(session.app.getSystemService(NotificationManager.class));
        // Sends to the token that PushSession read from prefs once the device was connected.
        session.cmpns.push(session.token, "c.a.n.c", "50% off", "messageType", "c.a.n.c", "header", "Sale", "body", "50% off");
        // serve, unlike await, also fires due alarms and runs the push services that broadcasts
        // start.
        assertTrue(Screens.serve(session.app, () -> notifications.getNotification(178) != null));
        Notification notice = notifications.getNotification(178);
        assertEquals("Sale", String.valueOf(notice.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("50% off", String.valueOf(notice.extras.getCharSequence(Notification.EXTRA_TEXT)));
    }
}
