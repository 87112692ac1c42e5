package com.oblezo.android.pico.start;

import static com.oblezo.registration.SipServerTest.assertSippPassed;
import static com.oblezo.registration.SipServerTest.sipp;
import static org.junit.Assert.assertEquals;

import com.oblezo.android.media.MediaRTPSessions;
import com.oblezo.android.media.VideoRTPSession;
import com.oblezo.android.pico.ConnectedActivity;
import com.oblezo.android.pico.IncomingCallActivity;
import com.oblezo.android.pico.ViewIds;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** A video call accepted with video (CallScreens). */
public class VideoCallTest extends CallScreens {
    @Test
    public void aVideoCallAcceptedWithVideoStartsTheVideoSession() throws Exception {
        // SIPp checks the answer's video line
        Process bob = sipp("uac_video", FAR_END, "carol");
        click(next(IncomingCallActivity.class), ViewIds.acceptVideoButton);
        ActivityController<ConnectedActivity> connected = next(ConnectedActivity.class);
        MediaRTPSessions media = (MediaRTPSessions) call().getMediaSessions();
        assertEquals("the video channel", 0, ((VideoRTPSession) media.getRTPSessionsList().get(1)).getChannel());
        click(connected, ViewIds.hangupButton);
        awaitClosed(connected);
        assertSippPassed(bob);
    }
}
