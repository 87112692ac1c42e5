package com.oblezo.android.infra;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;

import com.oblezo.log.LogUtils;

import java.io.FileInputStream;
import java.util.Timer;

/**
 * Holds ringtone, ringback and media-player state in static fields, so there is one ringer per
 * process. The synchronized methods all lock the class object.
 */
public final class Ringer
{
		/**
		 * True only between a successful startRingtone and the matching stopRingtone. It makes
		 * repeated start or stop calls return at once.
		 */
		private static boolean ringtonePlaying = false;
		/**
		 * Package-visible so MediaCompletionListener can clear it when a clip ends.
		 */
		static boolean mediaPlaying = false;
		private static MediaPlayer mediaPlayer = null;
		private static String ringbackFile;
		/**
		 * Set before playback is attempted, so it stays true even if the media player fails to
		 * start. Only stopRingback clears it.
		 */
		private static boolean ringbackActive = false;

		static Ringtone ringtone;
		/**
		 * handle for the ringback timer task, cancelled when the ringtone stops
		 */
		static RingbackTask ringbackTask;

		/**
		 * timer that runs the vibrate task
		 */
		static final Timer timer = new Timer();

		private static VibrateTask vibrateTask;

		/**
		 * see if the ringer is turned on
		 * 
		 * @param context
		 *          context of the application
		 * @return RING_ENABLED if the ringer is in normal mode, RING_DISABLED if it
		 *         is on silent or vibrate-only.
		 */
		public static RingMode getRingerState(Context context)
		{
				AudioManager aManager = (AudioManager) context
								.getSystemService(Context.AUDIO_SERVICE);
				// Vibrate-only, silent and any unrecognised mode all count as disabled.
				switch (aManager.getRingerMode())
				{
				case AudioManager.RINGER_MODE_NORMAL:
						return RingMode.RING_ENABLED;
				case AudioManager.RINGER_MODE_SILENT:
				case AudioManager.RINGER_MODE_VIBRATE:
				default:
						return RingMode.RING_DISABLED;
				}
		}

		/**
		 * Does nothing unless ringback was started. The flag is cleared first, so a later
		 * startRingback can begin again.
		 */
		public synchronized static void stopRingback()
		{
				if (ringbackActive)
				{
						ringbackActive = false;
						ringbackFile = null;
						stopMediaPlayer();
				}
		}

		/**
		 * Returns without ringing if already ringing or if the ringer is not in normal mode. In
		 * that case no vibration is scheduled either.
		 */
		public synchronized static void startRingtone(Uri toneURI)
		{
				if (ringtonePlaying)
				{
						return;
				}
				Context context = AppContext.getContext();

				// see if we need to turn the ringer on
				if (getRingerState(context) == RingMode.RING_DISABLED)
				{
						return;
				}

				// start the ringing
				try
				{
						// A null tone means the system default ringtone.
						if (toneURI == null)
						{
								toneURI = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
						}

						ringtone = RingtoneManager.getRingtone(context, toneURI);
						if (ringtone == null)
						{
								LogUtils.logError("Ring", "cannot get ringtone for " + toneURI);
								return;
						}

						LogUtils.logDebug("Ring", "ringtone play");

						AudioManager aManager = (AudioManager) context
										.getSystemService(Context.AUDIO_SERVICE);
						// The music stream stays muted while ringing. unmuteRinger restores it.
						aManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
						ringtone.setStreamType(AudioManager.STREAM_RING);
						ringtone.play();

						//honor the vibrate request if necessary
						vibrateTask = new VibrateTask();
						// The vibrate task runs at once and then every 100 ms until stopRingtone
						// cancels it.
						timer.scheduleAtFixedRate(vibrateTask, 0, 100);

						// Set only after play and scheduling succeed. An exception leaves both
						// flags false, so a later call can retry.
						ringtonePlaying = true;
						mediaPlaying = true;
				}
				catch (Throwable t)
				{
						LogUtils.logErrorException("Ring", "Oops", t);
				}
		}

		/**
		 * Only the first call takes effect until stopRingback. It plays the looping clip
		 * "ringback.wav" from the app's private files directory.
		 */
		public static synchronized void startRingback(String ringbackFile, boolean asRinger)
		{
				if (!ringbackActive)
				{
						ringbackActive = true;
						Ringer.ringbackFile = ringbackFile;
						Ringer.playMediaFile("ringback.wav", true, asRinger, null);
				}
		}

		/**
		 * Play a file using a media player. This method does NOT start a new thread.
		 * 
		 * @param fileName
		 *          -- name of the file, potentially Internal Storage or SD Card
		 * @param loop
		 *          -- loop playing the clip
		 * @param asRinger
		 *          -- play the clip at ringer volume
		 */
		public static void playFile(final String fileName, final boolean loop,
						final boolean asRinger)
		{
				playMediaFile(fileName, loop, asRinger, null);
		}

		/**
		 * Play a media file using a media player.
		 * 
		 * @param fileName
		 *          name of the file, potentially Internal Storage or SD Card
		 * @param loop
		 *          loop playing the clip
		 * @param asRinger
		 *          play the clip on the ring stream at its current volume
		 * @param listener
		 *          OnCompletionListener for the media player
		 */
		public static void playMediaFile(String fileName, boolean loop,
						boolean asRinger, final MediaPlayer.OnCompletionListener listener)
		{
				// Not synchronized. Errors are logged, not thrown; on failure the player is
				// released and the field is set to null.
				Context context = AppContext.getContext();
				LogUtils.logInfo("Ring", "Start ringing (3) using media player...");

				// Ringer playback uses the ring stream; anything else goes to the voice-call
				// stream.
				int audioType = asRinger ? AudioManager.STREAM_RING
								: AudioManager.STREAM_VOICE_CALL;

				try
				{
						// configure the media player
						AudioManager aManager = (AudioManager) context
										.getSystemService(Context.AUDIO_SERVICE);
						getRingerState(context);
						int max = aManager.getStreamMaxVolume(audioType);
						// Ringer playback keeps the user's current ring volume. Voice-call
						// playback is raised to the stream maximum, e.g. a max of 5 sets the
						// volume to 5.
						aManager
										.setStreamVolume(audioType, asRinger ? aManager
														.getStreamVolume(audioType) : max, 0);
						aManager.setSpeakerphoneOn(asRinger);

						if (mediaPlayer != null)
						{
								mediaPlayer.release();
						}
						mediaPlayer = new MediaPlayer();
						mediaPlayer.reset();
						mediaPlayer.setAudioStreamType(audioType);
						FileInputStream in;
						// A name starting with "/" is an absolute path. Anything else is looked up
						// in the app's private files directory.
						if (fileName.startsWith("/"))
						{
								in = new FileInputStream(fileName);
						}
						else
						{
								in = new FileInputStream(context
												.getFileStreamPath(fileName).getAbsolutePath());
						}
						try
						{
								mediaPlayer.setDataSource(in.getFD());
						}
						finally
						{
								in.close();
						}
						mediaPlayer.setLooping(loop);
						// Synchronous prepare, so this blocks the caller until the file is ready.
						mediaPlayer.prepare();
						LogUtils.logDebug("Ring", "Starting to play ringtone using media player");
						mediaPlayer.start();
						mediaPlaying = true;

						// Use a passed-in listener or just provide a default.
						MediaPlayer.OnCompletionListener l = listener == null ? new MediaCompletionListener()
										: listener;
						// A looping player never completes, so mediaPlaying stays true until
						// stopMediaPlayer.
						mediaPlayer.setOnCompletionListener(l);
				}
				catch (Throwable t)
				{
						LogUtils.logErrorException("Ring", "media player error", t);
						if (mediaPlayer != null)
						{
								mediaPlayer.release();
						}
						mediaPlayer = null;
				}
		}

		/**
		 * Does nothing unless startRingtone succeeded, so ringtone is non-null below. The tasks
		 * are cancelled before the ringtone stops, so no vibrate tick runs after it.
		 */
		public synchronized static void stopRingtone(boolean unmuteSpeaker)
		{
				if (!ringtonePlaying)
				{
						return;
				}

				final Context context = AppContext.getContext();

				if (vibrateTask != null)
				{
						vibrateTask.cancel();
						vibrateTask = null;
				}
				if (ringbackTask != null)
				{
						ringbackTask.cancel();
						ringbackTask = null;
				}

				ringtone.stop();

				AudioManager aManager = (AudioManager) context
								.getSystemService(Context.AUDIO_SERVICE);
				aManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
				// With unmuteSpeaker, only the voice-call stream is unmuted and music stays muted.
				// Otherwise music is unmuted.
				if (unmuteSpeaker)
				{
						aManager.setStreamMute(AudioManager.STREAM_VOICE_CALL, false);
				}
				else
				{
						unmuteRinger();
				}

				ringtonePlaying = false;
				mediaPlaying = false;
		}

		/**
		 * find out whether the device should vibrate when ringing
		 * 
		 * @param context
		 *          the context
		 * @return VIBRATE_ENABLED in vibrate mode, or in normal mode when the
		 *         vibrate-when-ringing setting is on; VIBRATE_DISABLED otherwise
		 */
		public static VibrateMode getVibrateState(final Context context)
		{
				AudioManager aManager = (AudioManager) context
								.getSystemService(Context.AUDIO_SERVICE);
				// In normal mode only a setting value of 1 enables vibration. When the setting is
				// absent, the AudioManager ringer rule decides.
				switch (aManager.getRingerMode())
				{
				case AudioManager.RINGER_MODE_SILENT:
						return VibrateMode.VIBRATE_DISABLED;

				case AudioManager.RINGER_MODE_VIBRATE:
						return VibrateMode.VIBRATE_ENABLED;

				case AudioManager.RINGER_MODE_NORMAL:
						int vibrateValue;
						try
						{
								vibrateValue = Settings.System.getInt(context
												.getContentResolver(),
												Settings.System.VIBRATE_WHEN_RINGING);
						}
						catch (Settings.SettingNotFoundException e)
						{
								LogUtils.logDebug("BBB", "oops: " + e.getMessage());
								vibrateValue = aManager
												.shouldVibrate(AudioManager.VIBRATE_TYPE_RINGER) ? 1
												: -1;
						}
						return vibrateValue == 1 ? VibrateMode.VIBRATE_ENABLED
										: VibrateMode.VIBRATE_DISABLED;

				default:
						return VibrateMode.VIBRATE_DISABLED;
				}
		}

		/**
		 * Mutes the music stream, not the ring stream. unmuteRinger reverses it.
		 */
		public static void muteRinger()
		{
				((AudioManager) AppContext.getContext().getSystemService(
								Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_MUSIC,
								true);
		}

		/**
		 * Either way the chosen stream is raised to its maximum volume. True selects the ring
		 * stream with the speaker on; false selects the voice-call stream with the speaker off.
		 */
		public static void setSpeakerphone(boolean turnOn)
		{
				try
				{
						int audioType = turnOn ? AudioManager.STREAM_RING
										: AudioManager.STREAM_VOICE_CALL;

						AudioManager aManager = (AudioManager) AppContext
										.getContext().getSystemService(Context.AUDIO_SERVICE);
						int max = aManager.getStreamMaxVolume(audioType);
						aManager.setStreamVolume(audioType, max, 0);
						aManager.setSpeakerphoneOn(turnOn);
				}
				catch (Exception e)
				{
						e.printStackTrace();
				}
		}

		public static void unmuteRinger()
		{
				AudioManager aManager = (AudioManager) AppContext.getContext()
								.getSystemService(Context.AUDIO_SERVICE);
				aManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
				aManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
		}

		/**
		 * The speaker and the playing flag are reset only if the player was still playing. Release
		 * happens either way.
		 */
		public static synchronized void stopMediaPlayer()
		{
				try
				{
						if (mediaPlayer != null)
						{
								if (mediaPlayer.isPlaying())
								{
										LogUtils.logDebug("Ring", "Stopping media player");
										mediaPlayer.stop();
										mediaPlaying = false;
										Ringer.setSpeakerphone(false);
								}

								LogUtils.logDebug("Ring", "Releasing media player");
								mediaPlayer.release();
								mediaPlayer = null;
						}
				}
				catch (IllegalStateException ise)
				{
						ise.printStackTrace();
				}
		}

		public static boolean isRingbackActive()
		{
				return ringbackActive;
		}

		public static boolean isMediaPlaying()
		{
				return mediaPlaying;
		}

		/**
		 * Sets the flag without touching any player.
		 */
		public static void markMediaPlaying()
		{
				mediaPlaying = true;
		}
}
