/*
 * Tests the notifications that NotificationUtils and CommercialMessageNotifier post, read back
 * through Robolectric's NotificationManager shadow. Variant flags are answered from a set that
 * each test fills, so a test with an empty set sees every flag off. The first test posts login,
 * call, missed-call, chat, push-state and commercial notifications under ids 171 to 178 and
 * cancels all but the commercial one. The second checks that chat and push-state post nothing with
 * their flags off, the offline login text, and that two new missed calls show a count.
 */
package com.oblezo.android.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.ixlator.android.cmpnsclient.service.ConnectionResult;
import com.oblezo.android.infra.VariantFlags;
import com.oblezo.android.pico.CallingActivity;
import com.oblezo.android.pico.DrawableIds;
import com.oblezo.android.pico.ResIds;
import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.contacts.CallLogManager;
import com.oblezo.android.pico.contacts.CallLogRecord;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The status-bar notifications that the login, the calls, the chat and the pushes post, each
 * under its own id, and their cancelling.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /** Flags that a variant turns on in its resources ("1"). */
    private final Set<Integer> flagsOn = new HashSet<Integer>();
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // The lookup reads the set on each call, so flags added later inside a test still take
        // effect.
        VariantFlags.install(app, flagsOn::contains);
        // the message sound that a chat notification plays
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        CallLogManager.getInstance().resetNewFlags(); // the app's call log outlives a test
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private String text(int id, String extra) {
        // A missing extra becomes the string "null" rather than null, but a missing notification
        // throws NullPointerException here.
        return String.valueOf(notifications.getNotification(id).extras.getCharSequence(extra));
    }

    @Test
    public void notificationsPostedAndCancelled() {
        flagsOn.add(ResIds.xmpp_chat_enabled);
        flagsOn.add(StringIds.chatNotificationEnabled);
        flagsOn.add(StringIds.pushStateNotificationEnabled);

        NotificationUtils.showLoginStateNotification(true);
        Notification login = notifications.getNotification(171);
        assertEquals(DrawableIds.statusOnlineIcon, login.icon);
        assertTrue(text(171, Notification.EXTRA_TEXT).startsWith("Connected via "));
        assertTrue((login.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        NotificationUtils.showCallNotificationWithUid(CallingActivity.class, "alice");
        assertEquals("alice", text(172, Notification.EXTRA_TEXT));

        NotificationUtils.showMissedCallNotification("bob");
        assertEquals("Missed call: bob", text(173, Notification.EXTRA_TEXT));

        NotificationUtils.showChatNotification("972501234567@chat.example", "hello");
        assertEquals("hello", text(176, Notification.EXTRA_TEXT));

        NotificationUtils.showPushStateNotification(ConnectionResult.SUCCESS);
        assertEquals(DrawableIds.notificationIcon, notifications.getNotification(175).icon);

        CommercialMessageNotifier.showCommercialMessage(CommercialMessageType.OTHER, null, null, "50% off", "Sale",
                "http://127.0.0.1/sale");
        assertEquals("Sale", text(178, Notification.EXTRA_TITLE));
        assertEquals("50% off", text(178, Notification.EXTRA_TEXT));
        // Six notifications are expected, one for each of ids 171, 172, 173, 175, 176 and 178.
        assertEquals(6, notifications.size());

        NotificationUtils.cancelLoginStateNotification();
        NotificationUtils.cancelCallNotification();
        NotificationUtils.cancelMissedCallNotification();
        NotificationUtils.cancelChatNotification();
        NotificationUtils.cancelPushNotification();
        // Only the commercial notification, id 178, has no cancel call here, so it is the one
        // left.
        assertEquals(1, notifications.size());
        assertNull(notifications.getNotification(171));
    }

    @Test
    public void flagsOffPostNoChatOrPushStateOfflineLoginAndMissedCallsCounted() {
        NotificationUtils.showChatNotification("972501234567@chat.example", "hello");
        NotificationUtils.showPushStateNotification(ConnectionResult.SUCCESS);
        // With no flags on, neither the chat nor the push-state notification is posted.
        assertEquals(0, notifications.size());

        NotificationUtils.showLoginStateNotification(false);
        assertEquals(DrawableIds.statusOfflineIcon, notifications.getNotification(171).icon);
        assertEquals("Login state default", text(171, Notification.EXTRA_TEXT));

        // with more than one new missed call the count replaces the caller
        long now = System.currentTimeMillis();
        CallLogManager.getInstance().add(new CallLogRecord("bob", now, now, 3, "Bob"));
        CallLogManager.getInstance().add(new CallLogRecord("carol", now, now, 3, "Carol"));
        NotificationUtils.showMissedCallNotification("carol");
        // The two records added above, one each for bob and carol, give the count 2. It works
        // because setUp cleared the new flags of earlier records.
        assertEquals("2 Missed calls", text(173, Notification.EXTRA_TEXT));
    }
}
