/*
 * Tests the Ringer's static controls under Robolectric. It checks whether the ringer and vibrate
 * modes allow ringing, and the ringtone with its music muting and vibration. It also covers the
 * ringback and a played tone file. setUp writes zero-filled tone files into the app's files and
 * gives every shadow media player a one-second duration. tearDown stops the ringtone, ringback and
 * player, because each test drives Ringer through static calls.
 */
package com.oblezo.android.infra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The ringer as PhoneCommands and the call screens drive it.
 */
@RunWith(RobolectricTestRunner.class)
public class RingerTest {
	private Application app;
	private AudioManager audioManager;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppContext.init(app, false);
		audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// the tones that the app copies into its files
		for (String name : new String[] { "ringback.wav", "busy_tone.wav" }) {
			try (FileOutputStream out = app.openFileOutput(name, Context.MODE_PRIVATE)) {
				// The content is never decoded: the shadow media player takes its duration from
				// the provider set below.
				out.write(new byte[44]);
			}
		}
		// Every media source gets a 1000 ms duration with no preparation delay, so the busy tone
		// below ends within the two seconds that the looper is advanced.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@After
	public void tearDown() {
		Ringer.stopRingtone(false);
		Ringer.stopRingback();
		Ringer.stopMediaPlayer();
	}

	@Test
	public void ringtoneRingsAndVibratesUntilStopped() {
		audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		// Normal ringer mode plus the vibrate-when-ringing setting gives both the ring and the
		// vibrate state enabled.
		Settings.System.putInt(app.getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING, 1);
		assertEquals(RingMode.RING_ENABLED, Ringer.getRingerState(app));
		assertEquals(VibrateMode.VIBRATE_ENABLED, Ringer.getVibrateState(app));

		Ringer.startRingtone(null);
		assertTrue(Ringer.isMediaPlaying());
		assertTrue("music is muted while ringing", audioManager.isStreamMute(AudioManager.STREAM_MUSIC));
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibration starts from a separate task, so the test polls for up to two seconds, checking
		// every 20 ms.
		long until = System.currentTimeMillis() + 2000;
		while (!shadowOf(vibrator).isVibrating() && System.currentTimeMillis() < until) {
			SystemClock.sleep(20);
		}
		assertTrue("the vibrate task runs", shadowOf(vibrator).isVibrating());

		// Stopping ends the playback, unmutes music and stops the vibrator in one call.
		Ringer.stopRingtone(false);
		assertFalse(Ringer.isMediaPlaying());
		assertFalse(audioManager.isStreamMute(AudioManager.STREAM_MUSIC));
		assertFalse(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void silentOrVibrateModeDoesNotRing() {
		// Vibrate mode disables ringing but keeps vibration.
		audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		assertEquals(RingMode.RING_DISABLED, Ringer.getRingerState(app));
		assertEquals(VibrateMode.VIBRATE_ENABLED, Ringer.getVibrateState(app));
		// Silent mode disables vibration as well.
		audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		assertEquals(VibrateMode.VIBRATE_DISABLED, Ringer.getVibrateState(app));

		// With the ringer disabled, startRingtone plays nothing.
		Ringer.startRingtone(null);
		assertFalse(Ringer.isMediaPlaying());
	}

	@Test
	public void ringbackAndTonesPlayAndStop() {
		// 180 without SDP: PhoneCommands starts the ringback once
		Ringer.startRingback("dialog-1", false);
		// A second start for the same dialog still leaves one ringback, which the single stop
		// below ends.
		Ringer.startRingback("dialog-1", false);
		assertTrue(Ringer.isRingbackActive());
		assertTrue(Ringer.isMediaPlaying());
		assertFalse("not played as a ringer", audioManager.isSpeakerphoneOn());
		// 183 or the answer stops it
		Ringer.stopRingback();
		assertFalse(Ringer.isRingbackActive());
		assertFalse(Ringer.isMediaPlaying());

		// 486: the busy tone, on the speaker when the user chose it, then the listener ends the call UI
		final boolean[] completed = new boolean[1];
		Ringer.playMediaFile("busy_tone.wav", false, true, player -> completed[0] = true);
		assertTrue(Ringer.isMediaPlaying());
		assertTrue(audioManager.isSpeakerphoneOn());
		// Advancing the main looper two seconds passes the one-second duration set in setUp, so
		// the player completes and calls the listener.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue("the tone played to its end", completed[0]);
	}
}
