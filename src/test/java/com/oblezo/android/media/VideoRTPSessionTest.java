package com.oblezo.android.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.oblezo.android.infra.AppContext;
import com.oblezo.sdp.model.MediaDescription;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramSocket;
import java.net.SocketException;

/**
 * A video session of a call on the video engine, with the codecs of the video settings.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoRTPSessionTest {
	@Before
	public void startEngine() {
		Application app = RuntimeEnvironment.getApplication();
		AppContext.init(app, false);
		// as PhApp.initVideo
		VideoEngine.init(app, 1);
	}

	@After
	public void stopEngine() {
		VideoEngine.deinit();
	}

	private static int freePort() throws SocketException {
		// Port 0 lets the system choose a free port, and closing the socket leaves it for the
		// session to bind.
		try (DatagramSocket s = new DatagramSocket(0)) {
			return s.getLocalPort();
		}
	}

	private static boolean portInUse(int port) {
		try (DatagramSocket s = new DatagramSocket(port)) {
			return false;
		} catch (SocketException e) {
			return true;
		}
	}

	private static VideoRTPSession start(String codec, int localPort) {
		MediaDescription md = new MediaDescription(codec, 96, 90000, 0, "127.0.0.1", 40002, localPort);
		md.setLocalFmtp("profile-level-id=42e01f");
		md.setRemoteFmtp("profile-level-id=42e01f");
		VideoRTPSession session = new VideoRTPSession();
		session.start(md, null, RTPSession.DuplexMode.BOTH, false);
		return session;
	}

	@Test
	public void channelStartsWithTheCodecAndStops() throws Exception {
		int localPort = freePort();
		VideoRTPSession session = start("H264", localPort);
		assertEquals(0, session.getChannel());
		assertTrue("the channel receives on the local port", portInUse(localPort));
		session.close();
		// close must release the port that the channel bound.
		assertFalse(portInUse(localPort));
	}

	@Test
	public void codecOutsideTheSettingsStartsNoChannel() throws Exception {
		// -1 is the channel a session reports when its codec is not among the video settings'
		// codecs.
		assertEquals(-1, start("VP8", freePort()).getChannel());
	}
}
