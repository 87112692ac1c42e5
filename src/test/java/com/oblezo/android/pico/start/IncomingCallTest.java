/*
 * Runs three incoming calls from a scripted far end on top of CallScreens. The first call is
 * answered, held, resumed and hung up through the ringing and connected screens. The second is
 * rejected on the ringing screen, and the third is cancelled by the caller without any click. Each
 * call ends with assertSippPassed on the far end's process, so the far end's own checks of the
 * signalling decide the outcome along with the screen assertions.
 */
package com.oblezo.android.pico.start;

import static com.oblezo.registration.SipServerTest.assertSippPassed;
import static com.oblezo.registration.SipServerTest.sipp;
import static org.junit.Assert.assertTrue;

import com.oblezo.android.pico.ConnectedActivity;
import com.oblezo.android.pico.IncomingCallActivity;
import com.oblezo.android.pico.ViewIds;
import com.oblezo.sip.dialog.DialogState;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Incoming calls on the ringing and connected screens (CallScreens). */
public class IncomingCallTest extends CallScreens {
    @Test
    public void aCallIsAnsweredHeldResumedAndHungUpAnotherRejectedAnotherCancelled() throws Exception {
        Process bob = sipp("uac_incall", FAR_END, "carol");
        ActivityController<IncomingCallActivity> ringing = next(IncomingCallActivity.class);
        click(ringing, ViewIds.acceptCallButton);
        awaitClosed(ringing);
        ActivityController<ConnectedActivity> connected = next(ConnectedActivity.class);
        // A call counts as live only while its dialog is OPEN, and the hold checks reuse this so
        // that a dropped dialog cannot pass as held.
        BooleanSupplier open = () -> call().getDialog().getState() == DialogState.OPEN;
        assertTrue("the caller's ACK came", Screens.await(open));
        // SIPp checks the re-INVITEs: sendonly, then sendrecv
        click(connected, ViewIds.holdButton);
        // Hold shows as the list from getAudioMedia(true) turning empty, and resume as that list
        // being non-empty again.
        assertTrue("held", Screens.await(() -> open.getAsBoolean() && call().getAudioMedia(true).isEmpty()));
        click(connected, ViewIds.holdButton);
        assertTrue("resumed", Screens.await(() -> open.getAsBoolean() && !call().getAudioMedia(true).isEmpty()));
        click(connected, ViewIds.hangupButton);
        awaitClosed(connected);
        assertSippPassed(bob);

        bob = sipp("uac_reject", FAR_END, "carol");
        ringing = next(IncomingCallActivity.class);
        click(ringing, ViewIds.rejectCallButton);
        awaitClosed(ringing);
        assertSippPassed(bob);

        bob = sipp("uac_cancel", FAR_END, "carol");
        // Nothing is clicked here: the ringing screen must close by itself once the caller
        // cancels.
        awaitClosed(next(IncomingCallActivity.class));
        assertSippPassed(bob);
    }
}
