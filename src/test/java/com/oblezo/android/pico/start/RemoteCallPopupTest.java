package com.oblezo.android.pico.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.oblezo.android.pico.DialogId;
import com.oblezo.android.pico.IdRes;
import com.oblezo.android.pico.PopUpActivity;
import com.oblezo.registration.SipServerTest;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.hostlynx.HostLynxServer;

/**
 * A call that rings on the user's other device (SIPp as bob, the login's remote SIP account) is
 * passed by MESSAGE to the app, registered with kamailio as dave: the popup opens, and its Answer
 * closes it and tells the other device to accept the call (RemoteCallControl's MESSAGE).
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteCallPopupTest {

    @Test
    public void theOtherDevicesCallOpensThePopupWhoseAnswerGoesBackToIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostLynxServer server = new HostLynxServer(8580, "127.0.0.1:5160");
        server.addCustomer("dave", "dave-pw", "dave-secret");
        server.setAttribute("remote.sip.account.server", "bob");
        server.start();
        try {
            Screens.startRegistered(app);
            assertEquals(0, SipServerTest.sipp("register", 5194, "bob").waitFor());
            Process answer = SipServerTest.sipp("remote_answer", 5194, "bob");
            assertEquals("the app takes bob's MESSAGE (see target/sipp-remote_call.log)", 0, SipServerTest.sipp("remote_call", 5198, "bob").waitFor());
            Intent[] popup = new Intent[1];
            assertTrue("the popup opens", Screens.await(() -> {
                for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
                    if (i.getComponent().getClassName().equals(PopUpActivity.class.getName())) {
                        popup[0] = i;
                    }
                }
                return popup[0] != null;
            }));
            assertEquals(DialogId.REMOTE_SIP_MESSAGE_INCOMING_CALL, popup[0].getSerializableExtra("popup_option"));
            Activity activity = Screens.open(popup[0]);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(IdRes.accept_button).performClick();
            assertFalse("Answer closes the popup", dialog.isShowing());
            assertTrue(activity.isFinishing());
            // bob's SIPp takes the app's MESSAGE and checks that it accepts the call
            assertTrue(answer.waitFor(30, TimeUnit.SECONDS));
            assertEquals("SIPp's exit status (see target/sipp-remote_answer.log)", 0, answer.exitValue());
        } finally {
            server.stop();
            SipServerTest.stopSipps();
        }
    }
}
