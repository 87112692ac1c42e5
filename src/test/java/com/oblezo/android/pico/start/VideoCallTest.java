/*
 * Drives two SIPp video calls through the call screens against the FAR_END scenarios. The first
 * call is accepted with the video button. The second is accepted with the plain button, and the
 * far end then adds video. Each call has to end up with a VideoRTPSession on channel 0 as the
 * second RTP session, is hung up from the connected screen and needs its SIPp to exit with status
 * 0.
 */
package com.oblezo.android.pico.start;

import static com.oblezo.registration.SipServerTest.assertSippPassed;
import static com.oblezo.registration.SipServerTest.sipp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.oblezo.android.media.MediaRTPSessions;
import com.oblezo.android.media.VideoRTPSession;
import com.oblezo.android.pico.ConnectedActivity;
import com.oblezo.android.pico.IncomingCallActivity;
import com.oblezo.android.pico.ViewIds;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** A video call accepted with video, and video that the far end adds to a call answered without it (CallScreens). */
public class VideoCallTest extends CallScreens {
    @Test
    public void videoAcceptedWithTheCallOrAddedByTheFarEndStartsTheVideoSession() throws Exception {
        // SIPp checks the answer's video line
        Process bob = sipp("uac_video", FAR_END, "carol");
        // The video accept button is used here, unlike the second call, so the answer is the one
        // that carries video from the start.
        click(next(IncomingCallActivity.class), ViewIds.acceptVideoButton);
        ActivityController<ConnectedActivity> connected = next(ConnectedActivity.class);
        MediaRTPSessions media = (MediaRTPSessions) call().getMediaSessions();
        // Index 1 is the second RTP session and must cast to VideoRTPSession; a list with audio
        // alone throws here.
        assertEquals("the video channel", 0, ((VideoRTPSession) media.getRTPSessionsList().get(1)).getChannel());
        click(connected, ViewIds.hangupButton);
        // The next scenario starts only after this screen has closed, so the two calls never
        // overlap.
        awaitClosed(connected);
        assertSippPassed(bob);

        // SIPp checks the video line of the answer to its re-INVITE that adds H264
        bob = sipp("uac_addvideo", FAR_END, "carol");
        ActivityController<IncomingCallActivity> ringing = next(IncomingCallActivity.class);
        click(ringing, ViewIds.acceptCallButton);
        awaitClosed(ringing);
        connected = next(ConnectedActivity.class);
        // Video appears only after the far end's re-INVITE, so the list size is polled; one
        // session means audio alone.
        assertTrue("video added", Screens.await(() -> ((MediaRTPSessions) call().getMediaSessions()).getRTPSessionsList().size() > 1));
        media = (MediaRTPSessions) call().getMediaSessions();
        assertEquals("the added video channel", 0, ((VideoRTPSession) media.getRTPSessionsList().get(1)).getChannel());
        click(connected, ViewIds.hangupButton);
        awaitClosed(connected);
        assertSippPassed(bob);
    }
}
