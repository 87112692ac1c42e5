/*
 * Checks that an incoming-call push, sent by the PushSession rule's server to the session's token,
 * makes the app start IncomingCallActivity with the caller's number in its callee_number extra.
 */
package com.oblezo.android.pico.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.oblezo.android.pico.IncomingCallActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An incoming call that the push server announces while the app is open opens the incoming call screen. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallPushTest {

    @Rule
    public final PushSession session = new PushSession();

    @Test
    public void anIncomingCallPushOpensTheIncomingCallScreen() throws Exception {
        session.cmpns.incomingCall(session.token, "+15550123", "push-call-1");
        // A one-element array lets the lambda keep the intent it found, since a local captured by
        // a lambda must be effectively final.
        Intent[] screen = new Intent[1];
        // Each poll takes the next started activity off the shadow's queue, so intents for other
        // screens are consumed and skipped until the incoming call screen's intent turns up.
        assertTrue(Screens.serve(session.app, () -> (screen[0] = shadowOf(session.app).getNextStartedActivity()) != null
                && screen[0].getComponent().getClassName().equals(IncomingCallActivity.class.getName())));
        assertEquals("+15550123", screen[0].getStringExtra("callee_number"));
    }
}
