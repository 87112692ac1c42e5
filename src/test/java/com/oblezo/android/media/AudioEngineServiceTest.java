/*
 * Tests the audio engine service the way the app reaches it, through AudioEngineConnection. Setup
 * grants phone and Bluetooth permissions, reports a connected headset, and creates the service
 * with Robolectric. It registers the service's binder wrapped in RemoteBinder, so bindService
 * returns a proxy and every call is marshalled through a Parcel. The tests start OPUS channels on
 * free UDP ports and check per-channel controls, SRTP results and the two-channel limit. Others
 * cover session reinit, audio routes, and the QoS and inactivity callbacks, driven by real RTP
 * packets sent over loopback. After each test the connection is stopped before the controller
 * destroys the service.
 */
package com.oblezo.android.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.oblezo.android.infra.AppContext;
import com.oblezo.android.media.service.AudioEngineService;
import com.oblezo.android.media.service.IAudioEngineService;
import com.oblezo.android.media.service.IQosCallback;
import com.oblezo.android.media.service.MVSRTPParams;
import com.oblezo.android.media.service.OpusCodecConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The audio service as the app drives it: started and bound through AudioEngineConnection, with
 * the engine's stand-in behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioEngineServiceTest {
	private Application app;
	private ServiceController<AudioEngineService> controller;
	private IAudioEngineService service;

	@Before
	public void startService() {
		app = RuntimeEnvironment.getApplication();
		AppContext.init(app, false);
		// Permissions and the headset state are set before the service is created, so the engine
		// sees them when it starts.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.BLUETOOTH_CONNECT);
		AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// a Bluetooth headset is connected before the engine starts
		shadowOf(audioManager).setIsBluetoothScoAvailableOffCall(true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(BluetoothProfile.HEADSET,
				BluetoothProfile.STATE_CONNECTED);
		// the host creates the service that the manifest declares and hands its binder to bindService,
		// as a binder of another process, so that every call crosses it in a Parcel
		Intent intent = new Intent(app, AudioEngineService.class);
		// create() runs only onCreate; binding happens through the shadow registration below.
		controller = Robolectric.buildService(AudioEngineService.class, intent).create();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, AudioEngineService.class), new RemoteBinder(controller.get().onBind(intent)));
		AudioEngineConnection.startAudioService();
		// Idling the main looper delivers the ServiceConnection callback, which getService depends
		// on.
		shadowOf(Looper.getMainLooper()).idle();
		service = AudioEngineConnection.getService();
		assertNotNull("the service is bound", service);
	}

	@After
	public void stopService() {
		// The connection is stopped before the service is destroyed, so no call reaches a dead
		// service.
		AudioEngineConnection.stopService();
		controller.destroy();
	}

	/** A binder as another process holds it: calls reach the object only through transact. */
	static final class RemoteBinder extends Binder {
		private final IBinder target;

		RemoteBinder(IBinder target) {
			this.target = target;
		}

		@Override
		public IInterface queryLocalInterface(String descriptor) {
			// Returning null makes asInterface build a proxy rather than hand back the local
			// object, which forces every call through transact.
			return null;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// Forwards the already-marshalled Parcels unchanged, so the real stub unmarshals them
			// exactly as it would across processes.
			return target.transact(code, data, reply, flags);
		}
	}

	private static int freePort() throws SocketException {
		// Binding port 0 lets the system pick a free port. The socket closes on return so the
		// channel can bind that port next.
		try (DatagramSocket s = new DatagramSocket(0)) {
			return s.getLocalPort();
		}
	}

	private static boolean portInUse(int port) {
		// Binding succeeds only if nothing holds the port, so a failure means an open channel
		// still owns it.
		try (DatagramSocket s = new DatagramSocket(port)) {
			return false;
		} catch (SocketException e) {
			return true;
		}
	}

	/** Starts an OPUS channel with the calls that AudioRTPSession.start makes. */
	private int startOpusChannel(int localPort) throws Exception {
		// The configuration is read for channel 0, changed and written back before the channel
		// exists, so the new channel picks it up.
		OpusCodecConfiguration opus = service.getOpusCodecConfiguration(0);
		opus.maxBandWidth = 2;
		opus.inbandFEC = true;
		service.setOpusCodecConfiguration(opus);
		service.setDigitalGain(true, 6);
		return service.startChannel("127.0.0.1", 40000, localPort, AudioEngine.getCodecIndex("opus"), 111, true,
				101, 20, false);
	}

	private static MVSRTPParams srtp(int keyLength) {
		MVSRTPParams p = new MVSRTPParams();
		// The key length is the variable under test: 16 chars is refused and 30 accepted in
		// channelRunsThroughTheService.
		p.key = new char[keyLength];
		p.DigestSize = 10;
		return p;
	}

	@Test
	public void channelRunsThroughTheService() throws Exception {
		int localPort = freePort();
		int channel = startOpusChannel(localPort);
		assertNotEquals(-1, channel);
		assertEquals("the channel receives on the local port", localPort, service.getLocalPort(channel));
		assertTrue(portInUse(localPort));
		assertNotNull(service.getLocalHost(channel));
		assertEquals(6, service.getDigitalGain(true));
		OpusCodecConfiguration opus = service.getOpusCodecConfiguration(channel);
		assertEquals(2, opus.maxBandWidth);
		assertTrue(opus.inbandFEC);

		assertEquals(0, service.setHold(channel, true));
		// Putting a channel on hold makes isHoldSendAndReceive false, and releasing the hold
		// restores it.
		assertFalse(AudioEngineWrapper.isHoldSendAndReceive(channel));
		assertEquals(0, service.setHold(channel, false));
		assertTrue(AudioEngineWrapper.isHoldSendAndReceive(channel));

		assertEquals(0, service.setMute(channel, true));
		assertEquals(0, service.setVolume(3));
		assertEquals(3, service.getVolume(channel));

		assertEquals("a short key is refused", -1, service.setLocalSRTP(channel, srtp(16)));
		assertEquals(0, service.setLocalSRTP(channel, srtp(30)));
		assertEquals(0, service.setRemoteSRTP(channel, srtp(30)));
		assertEquals(0, service.stopLocalSRTP(channel));
		assertEquals("SRTP already stopped", -1, service.stopLocalSRTP(channel));
		assertEquals(0, service.stopRemoteSRTP(channel));

		assertEquals(0, service.stopChannel(channel));
		// Stopping the channel must release its UDP port, and a second stop of the same id returns
		// -1.
		assertFalse(portInUse(localPort));
		assertEquals("already stopped", -1, service.stopChannel(channel));
	}

	@Test
	public void channelsRunOutAndComeBack() throws Exception {
		int first = startOpusChannel(freePort());
		int second = startOpusChannel(freePort());
		assertNotEquals(first, second);
		// With two channels open, a third start returns -1. After the first stops, the next start
		// gets the freed id back.
		assertEquals("two channels at most", -1, startOpusChannel(freePort()));
		service.stopChannel(first);
		assertEquals(first, startOpusChannel(freePort()));
	}

	@Test
	public void reinitReplacesTheAudioSessionsOfACall() {
		// as PhoneCommands.changedRTP does when a re-INVITE changes the audio
		MediaRTPSessions sessions = new MediaRTPSessions();
		AudioRTPSession audio = new AudioRTPSession();
		sessions.addRTPSession(audio);
		sessions.closeAllSessions();
		sessions.reinitSessions();
		assertEquals(1, sessions.getRTPSessionsList().size());
		assertTrue(sessions.getRTPSessionsList().get(0) instanceof AudioRTPSession);
		// reinitSessions replaces each closed session with a new object of the same class, so the
		// list keeps its size and order.
		assertNotSame(audio, sessions.getRTPSessionsList().get(0));
	}

	@Test
	public void routesReachTheDeviceAndTheListeners() {
		AcAudioManager routes = AcAudioManager.getInstance();
		AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// A one-element array lets the lambda count route changes while still capturing an
		// effectively final variable.
		final int[] changes = new int[1];
		AcAudioManager.CurrentAudioRouteChanged listener = () -> changes[0]++;
		routes.registerCurrentAudioRouteChanged(listener);
		try {
			assertTrue("the headset was reported when the routes callback registered", routes.isBluetoothAvailable());

			routes.setAudioRoute(AcAudioManager.AudioRoute.SPEAKER);
			assertEquals(AcAudioManager.AudioRoute.SPEAKER, routes.getCurrentAudioRoute());
			assertTrue(audioManager.isSpeakerphoneOn());
			assertTrue(routes.getOutOfCallSpeakerState());
			// Each completed route switch notifies the listener once: one after the speaker
			// switch, two after the headset.
			assertEquals(1, changes[0]);

			routes.setAudioRoute(AcAudioManager.AudioRoute.HEADSET);
			assertEquals(AcAudioManager.AudioRoute.HEADSET, routes.getCurrentAudioRoute());
			assertFalse(audioManager.isSpeakerphoneOn());
			assertEquals(2, changes[0]);

			// Bluetooth starts SCO; the route follows when the headset's audio connects
			routes.setAudioRoute(AcAudioManager.AudioRoute.BLUETOOTH);
			assertEquals(AcAudioManager.AudioRoute.HEADSET, routes.getCurrentAudioRoute());
			// while SCO runs, a switch to the speaker first only stops SCO, the second one switches
			routes.setAudioRoute(AcAudioManager.AudioRoute.SPEAKER);
			assertEquals(AcAudioManager.AudioRoute.HEADSET, routes.getCurrentAudioRoute());
			routes.setAudioRoute(AcAudioManager.AudioRoute.SPEAKER);
			assertEquals(AcAudioManager.AudioRoute.SPEAKER, routes.getCurrentAudioRoute());
		} finally {
			routes.unregisterCurrentAudioRouteChanged(listener);
		}
	}

	private static void sendRtp(int port, int... seqs) throws Exception {
		try (DatagramSocket s = new DatagramSocket()) {
			for (int seq : seqs) {
				// Each packet is 172 bytes, a 12-byte RTP header plus 160 zero bytes. Byte 0 set
				// to 0x80 marks RTP version 2, and bytes 2-3 carry the sequence number big-endian;
				// for example seq 300 gives 1 and 44.
				byte[] rtp = new byte[172];
				rtp[0] = (byte) 0x80;
				rtp[2] = (byte) (seq >> 8);
				rtp[3] = (byte) seq;
				s.send(new DatagramPacket(rtp, rtp.length, InetAddress.getLoopbackAddress(), port));
			}
		}
	}

	@Test
	public void qosAndSilenceReachTheirCallbacks() throws Exception {
		// Blocking queues hand values from the engine's callback threads to the test thread, which
		// waits on them with timeouts.
		final BlockingQueue<Integer> levels = new LinkedBlockingQueue<>();
		final BlockingQueue<Integer> inactive = new LinkedBlockingQueue<>();
		AudioEngineConnection.ChannelNotActiveCallback notActive = inactive::add;
		AudioEngineConnection.registerChannelNotActiveCallback(notActive);
		try {
			int localPort = freePort();
			int channel = startOpusChannel(localPort);
			IQosCallback client = new IQosCallback.Stub() {
				@Override
				public void QoSReportWrapperCallback(int channelId, int qualityLevel) {
					levels.add(qualityLevel);
				}
			};
			// as AudioRTPSession registers them once the channel started; the service calls the
			// client back across the binder
			service.registerQoSReportCallback(IQosCallback.Stub.asInterface(new RemoteBinder(client.asBinder())),
					channel);
			service.setChannelNotActive(channel, AudioEngineConnection.channelNotActiveRelay);

			sendRtp(localPort, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
			// Ten consecutive sequence numbers, 0 to 9, with no loss are expected to yield quality
			// level 3.
			assertEquals("all packets arrived", Integer.valueOf(3), levels.poll(3, TimeUnit.SECONDS));
			// Steps of 3 leave two numbers missing between each packet sent, so 11, 12, 14, 15, 17
			// and 18 are lost.
			sendRtp(localPort, 10, 13, 16, 19);
			// a report may still come of the first packets, or of the first of these
			Integer level;
			do {
				level = levels.poll(3, TimeUnit.SECONDS);
			} while (level != null && level == 3);
			assertEquals("about half of the packets arrived", Integer.valueOf(1), level);

			assertEquals("no RTP for 2 s", Integer.valueOf(channel), inactive.poll(5, TimeUnit.SECONDS));

			// The callback is removed before more packets are sent, so any report within the next
			// 1.5 s fails the test.
			service.removeQoSReportCallback(channel);
			levels.clear();
			sendRtp(localPort, 20, 21);
			if (levels.poll(1500, TimeUnit.MILLISECONDS) != null) {
				fail("a removed callback got a report");
			}
		} finally {
			// The callback is registered statically, so it is removed in finally to keep it from
			// leaking into later tests.
			AudioEngineConnection.unregisterChannelNotActiveCallback(notActive);
		}
	}
}
