package com.oblezo.android.pico.start;

import static com.oblezo.registration.SipServerTest.assertSippPassed;
import static com.oblezo.registration.SipServerTest.awaitListening;
import static com.oblezo.registration.SipServerTest.sipp;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.oblezo.android.engine.PhoneCommands;
import com.oblezo.android.pico.CallingActivity;
import com.oblezo.android.pico.ConnectedActivity;
import com.oblezo.android.pico.DialPadActivity;
import com.oblezo.android.pico.IdRes;
import com.oblezo.android.pico.RecentCallsActivity;
import com.oblezo.android.pico.ViewIds;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * An outgoing call from the dial pad on the calling and connected screens (CallScreens), then one that kamailio
 * answers with 404, which shows in the recent calls that the tab host keeps open; then one to an address that the
 * app's transports can't reach, which fails.
 */
public class OutgoingCallTest extends CallScreens {
    @Test
    public void aCallFromTheDialPadIsAnsweredAndHungUpAnUnknownNumbersCallIsListedInTheOpenRecentCallsAndAnUnreachableOneFails() throws Exception {
        ListView recent = Screens.open(new Intent(app, RecentCallsActivity.class)).findViewById(ViewIds.recentCallsList);
        assertSippPassed(sipp("register", FAR_END, "bob"));
        Process bob = sipp("uas_answer", FAR_END, "bob");
        awaitListening(FAR_END);
        ActivityController<DialPadActivity> dialPad = Robolectric.buildActivity(DialPadActivity.class).setup();
        ((EditText) dialPad.get().findViewById(IdRes.dialpadNumberInput)).setText("bob");
        click(dialPad, IdRes.dialpadCallImage);
        // the calling screen closes once the far end answers; the connected screen follows it
        awaitClosed(next(CallingActivity.class));
        ActivityController<ConnectedActivity> connected = next(ConnectedActivity.class);
        click(connected, ViewIds.hangupButton);
        awaitClosed(connected);
        assertSippPassed(bob);

        ((EditText) dialPad.get().findViewById(IdRes.dialpadNumberInput)).setText("4711");
        click(dialPad, IdRes.dialpadCallImage);
        awaitClosed(next(CallingActivity.class));
        assertTrue("4711 listed", Screens.await(() -> ContactListsTest.numbers(recent).contains("4711")));

        // a far end on IPv6 only, which the app's IPv4 transports can't reach: the call is not placed
        assertFalse("call to [::1] placed", PhoneCommands.makeCall("sip:bob@[::1]:5160", "bob", false));
    }
}
