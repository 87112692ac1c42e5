/*
 * Connects an audio engine to Android's audio stack. It streams 16-bit mono voice through an
 * AudioRecord/AudioTrack pair, picks the output route (receiver, speaker or Bluetooth SCO), and
 * follows phone-call interruptions and Bluetooth state through broadcast receivers. All state is
 * static and shared by every method and receiver. Call audioInitOS before
 * initAudioSessionAndInterruptionOS, because the latter reads mTelephonyManager and supportBT set
 * there. Then audioStartOS runs, audioHandlerOS moves one block each way per call, and
 * audioStopOS, audioTerminateOS and deInitAudioSessionAndInterruptionOS tear down. Route,
 * Bluetooth, interruption and UI-mode changes go back through AudioEngineAC callbacks.
 */
package com.ixlator.android.media;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder.AudioSource;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

class AudioIF
{
	/**
	 * Brand flags are computed once when the class loads; isSamsung selects the literal mode 4 in
	 * audioSetLoudspeakerOS, audioStartOS and setAudioRouteOS instead of the usual mode choice.
	 */
	private static final boolean isSamsung = (Build.BRAND.equals("Samsung") || Build.BRAND.equals("samsung"));
	private static final boolean isVerizon = (Build.BRAND.equals("Verizon") || Build.BRAND.equals("verizon"));
	private static final boolean isEvo = (Build.BRAND.equals("Evo") || Build.BRAND.equals("htc"));
	private static final boolean isMoto = (Build.BRAND.equals("MOTO") || Build.BRAND.equals("MOTOROLA"));
	private static final boolean isMotoDroidx = (Build.MODEL.equals("DROIDX") || Build.BRAND.equals("DROIDx"));
	private static final String model = Build.MODEL;
	/**
	 * API level parsed once from the SDK string; it gates every version branch: 8 for audio focus,
	 * 9 for track session ids, 14 for the foreground listener, and 16 for Bluetooth and
	 * MODE_IN_COMMUNICATION.
	 */
	private static final int version = Integer.parseInt(Build.VERSION.SDK);
	/**
	 * Block duration in seconds; audioInitOS multiplies it by each sample rate to get the samples
	 * moved per audioHandlerOS call, e.g. 16000 Hz gives 160 samples.
	 */
	private static final double BLOCK_LENGTH = 0.01;
	private static final String LG_L5 = "LG-E610";
	/**
	 * Set by audioInitOS and nulled by audioTerminateOS; every method that touches it assumes it
	 * is called between those two.
	 */
	static AudioManager mAudioManager = null;
	/**
	 * The recorder and player are created together in audioStartOS and released by audioStopOS,
	 * releaseStartResources, audioInitOS and audioTerminateOS; a null value is what audioHandlerOS
	 * counts as a missing unit.
	 */
	private static volatile AudioRecord recorder = null;
	private static volatile AudioTrack player = null;
	private static BluetoothAdapter mBluetoothAdapter = null;
	private static TelephonyManager mTelephonyManager = null;
	private static BluetoothHeadset mBluetoothHeadset = null;
	private static BluetoothA2dp mBluetoothA2dp = null;

	/**
	 * Last SCO-related intent, taken either from the sticky result of registration or from each
	 * broadcast to mAudioManagerEventInterceptor; printDump reads its SCO state extras.
	 */
	static private Intent mAudioManagerEventCurrentValue = null;

	/**
	 * Bluetooth device queried by the headset receiver and printDump; both check it for null
	 * before use.
	 */
	static BluetoothDevice device = null;
	/**
	 * True only between a completed audioStartOS and the next audioStopOS; it makes a second start
	 * return early and lets stop and terminate skip stopping the streams.
	 */
	static volatile boolean audioStarted = false;
	/**
	 * After the first off-hook reset the telephony receiver sets this so later off-hook broadcasts
	 * don't reset again; an SCO state of 1 in mAudioManagerEventInterceptor clears it.
	 */
	private static volatile boolean avoidReset = false;

	/**
	 * Sample rates and block sizes are written only by audioInitOS, so audioStartOS, getAudioData
	 * and playAudioData depend on it having run; e.g. 8000 Hz gives an 80-sample block.
	 */
	private static int REC_AUDIO_SAMPLE_FREQ;
	private static int TRACK_AUDIO_SAMPLE_FREQ;
	private static int REC_BLOCK_SIZE;
	private static int TRACK_BLOCK_SIZE;
	/**
	 * Cached maximum of the voice-call stream, refreshed in audioInitOS and audioStartOS;
	 * setVolume clamps against it.
	 */
	private static int maxVolume;

	/**
	 * Multiplies the platform minimum buffer size for both streams, e.g. a 1280-byte minimum
	 * becomes a 5120-byte buffer.
	 */
	private static final int MIN_BUFF_FACTOR = 4;
	
	/**
	 * Last speaker request from audioSetLoudspeakerOS; the telephony receiver reapplies it after
	 * stopping audio for a call.
	 */
	public static boolean speakerEnabled = false;
	/**
	 * INTERRUPTED while a call is off-hook or ringing; audioStartOS refuses to start in that
	 * state.
	 */
	static InterruptionState interruptionState = InterruptionState.NOT_INTERRUPTED;
	public static boolean flagUseVolumeUI = true;
	
	/**
	 * Zero until the first track is built on API 9 or later; the track's assigned id is then kept
	 * so later tracks join the same session.
	 */
	private static int sessionId = 0;
	/**
	 * Mode captured in audioStartOS just before it switches mode, and restored by audioStopOS,
	 * releaseStartResources and the early failure returns.
	 */
	private static int savedAudioMode = AudioManager.MODE_NORMAL;

	// Routes: 0 receiver, 1 speaker, 2 Bluetooth, 3 undefined
	static int requiredAudioRoute = 0;
	/**
	 * Written by audioInitOS from the profile check, by setBluetoothAvailable, by audioStartOS
	 * (AVAILABLE to AVAILABLE_PLAYING, AVAILABLE_POSTGSM to AVAILABLE) and by setAudioRouteOS
	 * (AVAILABLE to CONNECTING); audioStartOS and setAudioRouteOS switch on it to choose the
	 * route.
	 */
	static BluetoothState mBluetoothState = BluetoothState.NOT_AVAILABLE;
	/**
	 * Set when a call arrives while not yet interrupted; the next idle broadcast consumes it to
	 * run deInitAudio and reInitAudio once.
	 */
	static boolean wasInterruptedDuringCall = false;
	/**
	 * True from startBluetoothSco until stopBluetoothSco or an SCO-disconnected broadcast;
	 * setAudioRouteOS uses it so SCO is started and stopped at most once each.
	 */
	static boolean isBluetoothStarted = false;
	/**
	 * Holds the code returned by the last requestAudioFocus call; focus is abandoned only when it
	 * equals AUDIOFOCUS_GAIN, whose value 1 is shared with AUDIOFOCUS_REQUEST_GRANTED.
	 */
	static private int mAudioFocusState = AudioManager.AUDIOFOCUS_NONE;
	/**
	 * Cleared by audioInitOS; audioStartOS reads it to promote AVAILABLE to AVAILABLE_PLAYING, and
	 * setAudioRouteOS reads it to log SCO starting over A2DP.
	 */
	static boolean isA2dpPlaying = false;
	/**
	 * Holds "none" until setBluetoothAvailable stores the device name; updateBluetoothNameOS and
	 * printDump read it.
	 */
	static String BluetoothName = "none";
	
	/**
	 * Route last applied by audioStartOS or setAudioRouteOS; getAudioRouteOS turns it into the
	 * numeric code.
	 */
	static audioRouteState mAudioRoute = audioRouteState.AUDIO_ROUTE_RECEIVER;
	/**
	 * Only the headset receiver changes this, to either HS_connected_A2dp_disconnected or
	 * HS_disconnected_A2dp_disconnected; audioInitOS resets it, and the adapter and A2DP receivers
	 * only log it.
	 */
	static BluetoothDeviceConnectionState mBluetoothDeviceConnectionState = BluetoothDeviceConnectionState.HS_disconnected_A2dp_disconnected;
	/**
	 * True when the headset proxy reports connection state 2, BluetoothProfile.STATE_CONNECTED,
	 * for device.
	 */
	static boolean isBTHSConnected = false;
    /**
     * Cleared when audioInitOS receives isSupportBT 0; the Bluetooth receivers then return at
     * once, and Bluetooth registration and unregistration are skipped.
     */
    private static boolean supportBT = true;
	private static long startTime = 0L;

	enum InterruptionState
	{
		NOT_INTERRUPTED,
		INTERRUPTED
	}

	/**
	 * Ordinals don't match the route codes 0 to 3, so getAudioRouteOS and setAudioRouteOS map
	 * between them explicitly.
	 */
	enum audioRouteState
	{
		AUDIO_ROUTE_BT,
		AUDIO_ROUTE_SPEAKER,
		AUDIO_ROUTE_RECEIVER,
		AUDIO_ROUTE_UNDEFINED
	}

	/**
	 * audioStartOS and setAudioRouteOS switch on these values to decide whether the Bluetooth
	 * route is forced and whether SCO is started.
	 */
	enum BluetoothState
	{
		CONNECTED,
		CONNECTING,
		AVAILABLE,
		NOT_AVAILABLE,
		AVAILABLE_PLAYING,
		AVAILABLE_POSTGSM
	}

	/**
	 * Each value pairs a headset connection phase with an A2DP connection phase, giving nine
	 * combinations.
	 */
	enum BluetoothDeviceConnectionState
	{
		HS_connecting_A2dp_disconnected,
		HS_connecting_A2dp_connecting,
		HS_connecting_A2dp_connected,
		HS_disconnected_A2dp_disconnected,
		HS_disconnected_A2dp_connecting,
		HS_disconnected_A2dp_connected,
		HS_connected_A2dp_disconnected,
		HS_connected_A2dp_connecting,
		HS_connected_A2dp_connected
	}

	/**
	 * Pauses audio when a call arrives and rebuilds it once the phone is idle, keeping
	 * interruptionState and the engine's interruption callback in step with the telephony call
	 * state.
	 */
	private static BroadcastReceiver mTelephonyEventInterceptor = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Only the first call broadcast seen while not interrupted stops audio; later
			// broadcasts during the same call go straight to the state update below.
			if (interruptionState == InterruptionState.NOT_INTERRUPTED)
			{
				if (TelephonyManager.CALL_STATE_OFFHOOK == mTelephonyManager.getCallState()
						|| TelephonyManager.CALL_STATE_RINGING == mTelephonyManager.getCallState())
				{
					if (audioStarted == true)
					{
						// Stopping releases the recorder and player and restores the saved mode
						// before any reset or speaker change.
						audioStopOS();
						// The reset runs once per call sequence, guarded by avoidReset, which only
						// an SCO state of 1 clears again.
						if ((TelephonyManager.CALL_STATE_OFFHOOK == mTelephonyManager.getCallState()) && (avoidReset == false))
						{
							AudioEngineAC.nDebugPrint(new String("extTelephonyEvent: OFFHOOK"));
							audioResetOS();
							avoidReset = true;
						}
						else if (TelephonyManager.CALL_STATE_RINGING == mTelephonyManager.getCallState())
						{
							AudioEngineAC.nDebugPrint(new String("extTelephonyEvent: RINGING"));
						}
						// audioStopOS restored the saved mode, so the speaker request is reapplied
						// together with the communication mode it needs.
						audioSetLoudspeakerOS(speakerEnabled?1:0);
					}
					else
					{
						AudioEngineAC.nDebugPrint(new String("extTelephonyEvent: not started"));
					}
					// Set even when audio was not started, so the idle transition still rebuilds
					// the engine's audio.
					wasInterruptedDuringCall = true;
				}
			}
			// This update runs on every broadcast, whether or not the block above ran.
			if (TelephonyManager.CALL_STATE_OFFHOOK == mTelephonyManager.getCallState()
					|| TelephonyManager.CALL_STATE_RINGING == mTelephonyManager.getCallState())
			{
				interruptionState = InterruptionState.INTERRUPTED;
				// The engine receives 0 on interruption and 1 on resume.
				InterruptionListenerOS(0);
			}
			else if (TelephonyManager.CALL_STATE_IDLE == mTelephonyManager.getCallState())
			{
				interruptionState = InterruptionState.NOT_INTERRUPTED;
				InterruptionListenerOS(1);
				if (wasInterruptedDuringCall)
				{
					wasInterruptedDuringCall = false;
					// De-initialising before reinitialising lets the engine rebuild audio from
					// scratch after the call; the flag is cleared first so one idle broadcast
					// triggers it only once.
					AudioEngineAC.deInitAudio();
					AudioEngineAC.reInitAudio();
				}
			}
		}
	};

	/**
	 * Logs Bluetooth device events and changes no state; in Debug mode every action is added to
	 * intentsList, otherwise only the three ACL actions are printed.
	 */
	private static BroadcastReceiver mBluetoothDeviceEventInterceptor = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if (Debug)
			{
				if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED))
					intentsList.add(new String(
							"extBluetoothDeviceEvent:: action = BluetoothDevice.ACTION_ACL_CONNECTED"));
				else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED))
					intentsList.add(new String(
							"extBluetoothDeviceEvent:: action = BluetoothDevice.ACTION_ACL_DISCONNECTED"));
				else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED))
					intentsList.add(new String(
							"extBluetoothDeviceEvent:: action = BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED"));
				else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED))
					intentsList.add(new String(
							"extBluetoothDeviceEvent:: action = BluetoothDevice.ACTION_BOND_STATE_CHANGED"));
				else if (action.equals(BluetoothDevice.ACTION_CLASS_CHANGED))
					intentsList.add(new String(
							"extBluetoothDeviceEvent:: action = BluetoothDevice.ACTION_CLASS_CHANGED"));
				else if (action.equals(BluetoothDevice.ACTION_FOUND))
					intentsList.add(new String("extBluetoothDeviceEvent:: action = BluetoothDevice.ACTION_FOUND"));
				else if (action.equals(BluetoothDevice.ACTION_NAME_CHANGED))
					intentsList.add(new String(
							"extBluetoothDeviceEvent:: action = BluetoothDevice.ACTION_NAME_CHANGED"));
				else if (action.equals(BluetoothDevice.ACTION_UUID))
					intentsList.add(new String("extBluetoothDeviceEvent:: action = BluetoothDevice.ACTION_UUID"));
				else
					intentsList.add(new String("extBluetoothDeviceEvent:: action =" + action));
			}
			else
			{
				if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED))
					AudioEngineAC.nDebugPrint(new String(
							"extBluetoothDeviceEvent:: action = BluetoothDevice.ACTION_ACL_CONNECTED"));
				else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED))
					AudioEngineAC.nDebugPrint(new String(
							"extBluetoothDeviceEvent:: action = BluetoothDevice.ACTION_ACL_DISCONNECTED"));
				else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED))
					AudioEngineAC.nDebugPrint(new String(
							"extBluetoothDeviceEvent:: action = BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED"));
			}
		}
	};

	/**
	 * Logs adapter broadcasts and the current mBluetoothDeviceConnectionState without changing
	 * either; it returns immediately when Bluetooth support is off.
	 */
	private static BroadcastReceiver mBluetoothAdapterEventInterceptor = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (!supportBT)
				return;
			
			String action = intent.getAction();

			if (Debug)
			{
				if (action.equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED))
				{
					// A missing extra reads as -1.
					final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1);
					intentsList.add(new String(
							"extBluetoothAdapterEvent:: action = BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED state = "
									+ state));
				}
				else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED))
					intentsList.add(new String(
							"extBluetoothAdapterEvent:: action = BluetoothAdapter.ACTION_DISCOVERY_FINISHED"));
				else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED))
					intentsList.add(new String(
							"extBluetoothAdapterEvent:: action = BluetoothAdapter.ACTION_DISCOVERY_STARTED"));
				else if (action.equals(BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED))
					intentsList.add(new String(
							"extBluetoothAdapterEvent:: action = BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED"));
				else if (action.equals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE))
					intentsList.add(new String(
							"extBluetoothAdapterEvent:: action = BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE"));
				else if (action.equals(BluetoothAdapter.ACTION_REQUEST_ENABLE))
					intentsList.add(new String(
							"extBluetoothAdapterEvent:: action = BluetoothAdapter.ACTION_REQUEST_ENABLE"));
				else if (action.equals(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED))
					intentsList.add(new String(
							"extBluetoothAdapterEvent:: action = BluetoothAdapter.ACTION_SCAN_MODE_CHANGED"));
				else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED))
					intentsList.add(new String(
							"extBluetoothAdapterEvent:: action = BluetoothAdapter.ACTION_STATE_CHANGED"));
				else
					intentsList.add(new String("extBluetoothAdapterEvent:: action =" + action));
			}
			else
			{
				if (action.equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED))
				{
					final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1);
					AudioEngineAC.nDebugPrint(new String(
							"extBluetoothAdapterEvent:: action = BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED state = "
									+ state));
				}
			}
			// The chain names every enum value; only a null state reaches the final else, and the
			// catch maps any exception to the same "unknown" line.
			try
			{
				if (mBluetoothDeviceConnectionState == BluetoothDeviceConnectionState.HS_connecting_A2dp_disconnected)
				{
					AudioEngineAC.nDebugPrint(new String(
							"extBluetoothAdapterEvent:: current state = HS_connecting_A2dp_disconnected"));
				}
				else if (mBluetoothDeviceConnectionState == BluetoothDeviceConnectionState.HS_connecting_A2dp_connecting)
				{
					AudioEngineAC.nDebugPrint(new String(
							"extBluetoothAdapterEvent:: current state = HS_connecting_A2dp_connecting"));
				}
				else if (mBluetoothDeviceConnectionState == BluetoothDeviceConnectionState.HS_connecting_A2dp_connected)
				{
					AudioEngineAC.nDebugPrint(new String(
							"extBluetoothAdapterEvent:: current state = HS_connecting_A2dp_connected"));
				}
				else if (mBluetoothDeviceConnectionState == BluetoothDeviceConnectionState.HS_disconnected_A2dp_disconnected)
				{
					AudioEngineAC.nDebugPrint(new String(
							"extBluetoothAdapterEvent:: current state = HS_disconnected_A2dp_disconnected"));
				}
				else if (mBluetoothDeviceConnectionState == BluetoothDeviceConnectionState.HS_disconnected_A2dp_connecting)
				{
					AudioEngineAC.nDebugPrint(new String(
							"extBluetoothAdapterEvent:: current state = HS_disconnected_A2dp_connecting"));
				}
				else if (mBluetoothDeviceConnectionState == BluetoothDeviceConnectionState.HS_disconnected_A2dp_connected)
				{
					AudioEngineAC.nDebugPrint(new String(
							"extBluetoothAdapterEvent:: current state = HS_disconnected_A2dp_connected"));
				}
				else if (mBluetoothDeviceConnectionState == BluetoothDeviceConnectionState.HS_connected_A2dp_disconnected)
				{
					AudioEngineAC.nDebugPrint(new String(
							"extBluetoothAdapterEvent:: current state = HS_connected_A2dp_disconnected"));
				}
				else if (mBluetoothDeviceConnectionState == BluetoothDeviceConnectionState.HS_connected_A2dp_connecting)
				{
					AudioEngineAC.nDebugPrint(new String(
							"extBluetoothAdapterEvent:: current state = HS_connected_A2dp_connecting"));
				}
				else if (mBluetoothDeviceConnectionState == BluetoothDeviceConnectionState.HS_connected_A2dp_connected)
				{
					AudioEngineAC.nDebugPrint(new String(
							"extBluetoothAdapterEvent:: current state = HS_connected_A2dp_connected"));
				}
				else
				{
					AudioEngineAC.nDebugPrint(new String("extBluetoothAdapterEvent:: current state = unknown"));
				}
			}
			catch (final Exception e)
			{
				AudioEngineAC.nDebugPrint(new String("extBluetoothAdapterEvent:: current state = unknown"));
			}
		}
	};

	/**
	 * For headset broadcasts it builds a text label for the state, handles the vendor-specific
	 * voice and volume commands, and then, for headset or hands-free devices, asks the headset
	 * proxy whether device is connected and rewrites mBluetoothDeviceConnectionState.
	 */
	private static BroadcastReceiver mBluetoothHeadsetEventInterceptor = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (!supportBT)
				return;
			
			boolean debugeParams = false;
			String action = intent.getAction();
			String extraCALLStr = null;
			String additionalParams = "";
			if (action.equals(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED))
			{

				// Missing extra reads as -1, which matches none of the literal values below and
				// leaves debugeParams false.
				final int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);

				if (Debug)
				{
					intentsList.add(new String("extBluetoothHeadsetEvent:: action = "
							+ "BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED, state = " + state));
				}
				// The numeric state is matched literally and turned into the label that the Debug
				// log further down prints; debugeParams only controls which log line is chosen.
				if (state == 1)
				{
					if (additionalParams == "")
						additionalParams += " (BluetoothHeadset.STATE_AUDIO_CONNECTED)";
					else
						additionalParams += ", (BluetoothHeadset.STATE_AUDIO_CONNECTED)";
					debugeParams = true;
				}
				else if (state == 0)
				{
					if (additionalParams == "")
						additionalParams += " (BluetoothHeadset.STATE_AUDIO_DISCONNECTED)";
					else
						additionalParams += ", (BluetoothHeadset.STATE_AUDIO_DISCONNECTED)";
					debugeParams = true;
				}
				else if (state == 2)
				{
					if (additionalParams == "")
						additionalParams += " (BluetoothHeadset.STATE_AUDIO_CONNECTING)";
					else
						additionalParams += ", (BluetoothHeadset.STATE_AUDIO_CONNECTING)";
					debugeParams = true;
				}
			}
			else if (action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED))
			{
				final int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);

				if (Debug)
				{
					intentsList.add(new String("extBluetoothHeadsetEvent:: action = "
							+ "BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED, state = " + state));
				}
				if (state == 2)
				{
					if (additionalParams == "")
						additionalParams += " (BluetoothHeadset.STATE_CONNECTED)";
					else
						additionalParams += ", (BluetoothHeadset.STATE_CONNECTED)";
					debugeParams = true;
				}
				else if (state == 0)
				{
					if (additionalParams == "")
						additionalParams += " (BluetoothHeadset.STATE_DISCONNECTED)";
					else
						additionalParams += ", (BluetoothHeadset.STATE_DISCONNECTED)";
					debugeParams = true;
				}
				else if (state == 1)
				{
					if (additionalParams == "")
						additionalParams += " (BluetoothHeadset.STATE_CONNECTING)";
					else
						additionalParams += ", (BluetoothHeadset.STATE_CONNECTING)";
					debugeParams = true;
				}
			}
			else if (action.equals("android.bluetooth.headset.action.VENDOR_SPECIFIC_HEADSET_EVENT"))
			{
				extraCALLStr = "com.sonyericsson.handsfree.extra.CALL";
				final String extraVOLUMEStr = "com.sonyericsson.handsfree.extra.VOLUME";
				String commandStr = "com.sonyericsson.handsfree.action.VENDOR_SPECIFIC_HEADSET_EVENT_V1";
				final String commandTypeStr = "com.sonyericsson.handsfree.extra.COMMAND";
				final String commandVoiceRegStr = "COMMAND_VOICE_REC";
				final String commandVolumeStr = "COMMAND_VOLUME";
				final int commandVoiceRegEnabledInt = 1;
				final int commandVolumeInt = 0;
				// With no extras, commandType stays null and neither command branch runs.
				Object commandType = (intent.getExtras() != null) ? intent.getExtras().get(commandTypeStr) : null;
				int commandValType = 0;
				int val = 0;

				if ((commandType != null) && commandType.toString().equals(commandVoiceRegStr))
				{
					commandStr = "com.sonyericsson.handsfree.action.VENDOR_SPECIFIC_HEADSET_EVENT_V1";
				}

				if ((commandType != null) && action.contains(commandStr))
				{
					if (commandType.toString().equals(commandVoiceRegStr))
					{
						if (Debug)
						{
							intentsList.add(new String(
									"extBluetoothHeadsetEvent:: action = BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT"));
						}
						else
						{
							AudioEngineAC
									.nDebugPrint(new String(
											"extBluetoothHeadsetEvent:: action = BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT"));
						}
						// For a voice-recognition command, a call extra of 1 stops voice
						// recognition on device; any other value does nothing.
						commandValType = intent.getIntExtra(extraCALLStr, -1);
						if (commandValType == commandVoiceRegEnabledInt)
						{
							mBluetoothHeadset.stopVoiceRecognition(device);
						}
					}
					else if (commandType.toString().equals(commandVolumeStr))
					{
						// The volume branch reads the command extra again as an int and only logs
						// the volume value; nothing is changed.
						commandValType = intent.getIntExtra(commandTypeStr, -1);
						if (commandValType == commandVolumeInt)
						{
							val = intent.getIntExtra(extraVOLUMEStr, -1);
							AudioEngineAC
									.nDebugPrint(new String(
											"extBluetoothHeadsetEvent:: action = BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT ignored"));
							AudioEngineAC
									.nDebugPrint(new String(
											"extBluetoothHeadsetEvent:: action = BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT value = "
													+ val));
						}
					}
				}
			}

			// Every action reaches this point, but the state is refreshed only when device is
			// known.
			if (device != null)
			{
				if (debugeParams)
					AudioEngineAC.nDebugPrint(new String(
							"extBluetoothHeadsetEvent:: new parameters detected"));
				else
					AudioEngineAC.nDebugPrint(new String(
							"extBluetoothHeadsetEvent:: no new parameters detected"));
				// Only wearable-headset and hands-free class devices trigger the refresh; other
				// classes just get the parameter log line above.
				if ((device.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET)
						|| (device.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE))
				{
					if (Debug)
					{
						intentsList.add(new String(
								"extBluetoothHeadsetEvent:: action = BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED"
										+ "additional Params = " + additionalParams));
						AudioEngineAC
								.nDebugPrint(new String(
										"extBluetoothHeadsetEvent:: action = BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED, all action parameters:"));
						// Debug mode prints every extra key and value of the broadcast.
						Set<String> keys = intent.getExtras().keySet();
						Iterator<String> iterator = keys.iterator();
						while (iterator.hasNext())
						{
							String key = iterator.next();
							AudioEngineAC.nDebugPrint(new String("value of " + key + intent.getExtras().get(key)));
						}
					}
					if (device != null)
					{
						// Any exception from the proxy calls, including a null mBluetoothHeadset,
						// is swallowed, and isBTHSConnected keeps its previous value.
						try
						{
							if (mBluetoothHeadset.isAudioConnected(device))
								AudioEngineAC.nDebugPrint(new String(
										"extBluetoothHeadsetEvent: isAudioConnected-True"));
							else
								AudioEngineAC.nDebugPrint(new String(
										"extBluetoothHeadsetEvent: isAudioConnected-False"));
							if (mBluetoothHeadset.getConnectionState(device) == 2)
								isBTHSConnected = true;
							else
								isBTHSConnected = false;
						}
						catch (final Exception e)
						{

						}
						// This receiver always records the A2DP half as disconnected, whatever
						// A2DP is doing.
						if (isBTHSConnected)
						{
							mBluetoothDeviceConnectionState = BluetoothDeviceConnectionState.HS_connected_A2dp_disconnected;
							AudioEngineAC.nDebugPrint(new String(
									"extBluetoothHeadsetEvent:: new state = HS_connected_A2dp_disconnected"));
						}
						else
						{
							mBluetoothDeviceConnectionState = BluetoothDeviceConnectionState.HS_disconnected_A2dp_disconnected;
							AudioEngineAC.nDebugPrint(new String(
									"extBluetoothHeadsetEvent:: new state = HS_disconnected_A2dp_disconnected"));
						}
					}
					else
					{
						AudioEngineAC.nDebugPrint(new String(
								"extBluetoothHeadsetEvent:: check all parameters failed - device== null , aborting "));
					}
				}
			}
			else
			{
				AudioEngineAC.nDebugPrint(new String(
						"extBluetoothHeadsetEvent:: check all parameters failed - device== null , aborting "));
			}
		}
	};

	/**
	 * Tracks SCO audio updates, becoming-noisy events and wired headset plugging; only SCO updates
	 * change state, by clearing isBluetoothStarted on disconnect and clearing avoidReset on state
	 * 1.
	 */
	private static BroadcastReceiver mAudioManagerEventInterceptor = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (!supportBT)
				return;
			
			String action = intent.getAction();
			// Stored before handling so printDump always sees the newest intent, whatever its
			// action.
			mAudioManagerEventCurrentValue = intent;

			if (action.equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED))
			{
				if (Debug)
				{
					intentsList.add(new String(
							"extAudioManagerEvent:: action = AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED"));
				}
				else
				{
					AudioEngineAC
							.nDebugPrint(new String(
									"extAudioManagerEvent:: action = AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED"));
				}
				

				// Missing extra reads as -1 and falls through to the "unknown" log in Debug mode.
				final int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
				if (Debug)
				{
					if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED)
						AudioEngineAC
								.nDebugPrint(new String(
										"extAudioManagerEvent:: action = AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED current state = AudioManager.SCO_AUDIO_STATE_CONNECTED"));
					else if (state == AudioManager.SCO_AUDIO_STATE_CONNECTING)
						AudioEngineAC
								.nDebugPrint(new String(
										"extAudioManagerEvent:: action = AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED current state = AudioManager.SCO_AUDIO_STATE_CONNECTING"));
					else if (state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED)
						AudioEngineAC
								.nDebugPrint(new String(
										"extAudioManagerEvent:: action = AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED current state = AudioManager.SCO_AUDIO_STATE_DISCONNECTED"));
					else
					{
						AudioEngineAC
								.nDebugPrint(new String(
										"extAudioManagerEvent:: AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED current state unknown"));
					}
				}
				// If SCO drops while this class believes it started SCO, the flag is cleared so
				// setAudioRouteOS won't stop SCO again and can start it afresh.
				if (state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED && isBluetoothStarted)
				{
					isBluetoothStarted = false;
					AudioEngineAC.nDebugPrint(new String("extAudioManagerEvent:: unexpected audio state"));
				}
				
				if (mAudioManagerEventCurrentValue == null)
				{
					if (Debug)
						intentsList
								.add(new String(
										"extAudioManagerEvent:: mAudioManagerEventCurrentValue currently unavailable"));
				}
				// State 1 is SCO connected; clearing avoidReset lets the next off-hook call
				// perform its reset again.
				if (state == 1)
				{
					avoidReset = false;
				}
			}
			else if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
			{
				if (Debug)
				{
					intentsList.add(new String(
							"extAudioManagerEvent:: action = AudioManager.ACTION_AUDIO_BECOMING_NOISY"));
				}
				else
				{
					AudioEngineAC.nDebugPrint(new String(
							"extAudioManagerEvent:: action = AudioManager.ACTION_AUDIO_BECOMING_NOISY"));
				}
				
			}
			else if (action.equals(Intent.ACTION_HEADSET_PLUG))
			{
				// The "state" extra is 0 for unplugged and 1 for plugged; anything else is logged
				// as unknown, and outside Debug mode nothing but logging happens.
				int headsetPlugState = intent.getIntExtra("state", -1);
				if (Debug)
					intentsList.add(new String("extAudioManagerEvent:: action = Intent.ACTION_HEADSET_PLUG"));
				else
				{
					AudioEngineAC.nDebugPrint(new String(
							"extAudioManagerEvent:: action = Intent.ACTION_HEADSET_PLUG"));
					if (headsetPlugState == 0)
						AudioEngineAC.nDebugPrint(new String(
								"extAudioManagerEvent:: action = Intent.ACTION_HEADSET_PLUG state = Headset disconnected"));
					else if (headsetPlugState == 1)
						AudioEngineAC
								.nDebugPrint(new String(
										"extAudioManagerEvent:: action = Intent.ACTION_HEADSET_PLUG state = Headset connected"));
					else
					{
						AudioEngineAC.nDebugPrint(new String(
								"extAudioManagerEvent:: action = Intent.ACTION_HEADSET_PLUG state = Unknown"));
					}
				}
				
			}
		}
	};

	/**
	 * Logs A2DP connection and playing changes when Debug is off, then logs the current
	 * mBluetoothDeviceConnectionState; it changes no state.
	 */
	private static BroadcastReceiver mBluetoothA2dpEventInterceptor = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (!supportBT)
				return;
			
			String action = intent.getAction();

			if (!Debug)
			{
				if (action.equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED))
				{

					// A missing extra reads as -1 and is logged as such.
					final int state = intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, -1);
					AudioEngineAC.nDebugPrint(new String(
							"extBluetoothA2dpEvent:: action = BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED"
									+ " state = " + state));
				}
				else if (action.equals(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED))
				{
					AudioEngineAC.nDebugPrint(new String(
							"extBluetoothA2dpEvent:: action = BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED"));
				}
			}
			try
			{
				if (mBluetoothDeviceConnectionState == BluetoothDeviceConnectionState.HS_connecting_A2dp_disconnected)
				{
					AudioEngineAC.nDebugPrint(new String(
							"extBluetoothA2dpEvent:: current state = HS_connecting_A2dp_disconnected"));
				}
				else if (mBluetoothDeviceConnectionState == BluetoothDeviceConnectionState.HS_connecting_A2dp_connecting)
				{
					AudioEngineAC.nDebugPrint(new String(
							"extBluetoothA2dpEvent:: current state = HS_connecting_A2dp_connecting"));
				}
				else if (mBluetoothDeviceConnectionState == BluetoothDeviceConnectionState.HS_connecting_A2dp_connected)
				{
					AudioEngineAC.nDebugPrint(new String(
							"extBluetoothA2dpEvent:: current state = HS_connecting_A2dp_connected"));
				}
				else if (mBluetoothDeviceConnectionState == BluetoothDeviceConnectionState.HS_disconnected_A2dp_disconnected)
				{
					AudioEngineAC.nDebugPrint(new String(
							"extBluetoothA2dpEvent:: current state = HS_disconnected_A2dp_disconnected"));
				}
				else if (mBluetoothDeviceConnectionState == BluetoothDeviceConnectionState.HS_disconnected_A2dp_connecting)
				{
					AudioEngineAC.nDebugPrint(new String(
							"extBluetoothA2dpEvent:: current state = HS_disconnected_A2dp_connecting"));
				}
				else if (mBluetoothDeviceConnectionState == BluetoothDeviceConnectionState.HS_disconnected_A2dp_connected)
				{
					AudioEngineAC.nDebugPrint(new String(
							"extBluetoothA2dpEvent:: current state = HS_disconnected_A2dp_connected"));
				}
				else if (mBluetoothDeviceConnectionState == BluetoothDeviceConnectionState.HS_connected_A2dp_disconnected)
				{
					AudioEngineAC.nDebugPrint(new String(
							"extBluetoothA2dpEvent:: current state = HS_connected_A2dp_disconnected"));
				}
				else if (mBluetoothDeviceConnectionState == BluetoothDeviceConnectionState.HS_connected_A2dp_connecting)
				{
					AudioEngineAC.nDebugPrint(new String(
							"extBluetoothA2dpEvent:: current state = HS_connected_A2dp_connecting"));
				}
				else if (mBluetoothDeviceConnectionState == BluetoothDeviceConnectionState.HS_connected_A2dp_connected)
				{
					AudioEngineAC.nDebugPrint(new String(
							"extBluetoothA2dpEvent:: current state = HS_connected_A2dp_connected"));
				}
				else
				{
					AudioEngineAC.nDebugPrint(new String("extBluetoothA2dpEvent:: current state = unknown"));
				}
			}
			catch (final Exception e)
			{
				AudioEngineAC.nDebugPrint(new String("extBluetoothA2dpEvent:: current state = unknown"));
			}
		}
	};

	/**
	 * Abandons focus only on API 8 or later and only if the last request returned the gain code;
	 * the null listener matches the null listener used in audioStartOS.
	 */
	static void abandonAudioFocus()
	{
		if ((version >= 8) && (mAudioFocusState == AudioManager.AUDIOFOCUS_GAIN))
		{
			AudioEngineAC.nDebugPrint(new String("Abandon Audio Focus"));
			mAudioManager.abandonAudioFocus(null);
		}
	}

	/**
	 * Cleanup for audioStartOS failures after the recorder exists: release both units, give back
	 * focus, then restore the mode saved before the start.
	 */
	private static void releaseStartResources()
	{
		if (recorder != null)
		{
			recorder.release();
			recorder = null;
		}
		if (player != null)
		{
			player.release();
			player = null;
		}
		abandonAudioFocus();
		mAudioManager.setMode(savedAudioMode);
	}

	/**
	 * Reads the voice-call stream maximum; an IllegalStateException from the manager becomes -1
	 * instead of propagating.
	 */
	static synchronized int audioGetMaxVolumeOS()
	{
		int volume = 0;

		try
		{
			volume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
		}
		catch (final IllegalStateException e)
		{
			AudioEngineAC.nDebugPrint(new String("\nGetVolume - error\n"));
			return (-1);
		}
		return volume;
	}

	/**
	 * Same pattern for the current voice-call volume: -1 on IllegalStateException, otherwise the
	 * stream volume.
	 */
	static synchronized int audioGetVolumeOS()
	{
		int volume = 0;

		try
		{
			volume = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		}
		catch (final IllegalStateException e)
		{
			AudioEngineAC.nDebugPrint(new String("\nGetVolume - error\n"));
			return -1;
		}
		return volume;
	}

	/**
	 * Writes one block to the player, then reads one block from the recorder. The return value
	 * counts missing units: 0 when both exist, 1 when one is null, 2 when neither exists. Negative
	 * write or read results are only logged and don't change the return. Each size array receives
	 * its block size in element 0.
	 */
	static synchronized int audioHandlerOS(short[] recBuffer, short[] recSize, short[] playBuffer,
			short[] playSize)
	{// Native function : request for play and recorder samples

		int numberOfSamlesPlayed = 0;
		int numberOfSamlesRead = 0;

		int res = 0;

		if (player != null)
		{

			numberOfSamlesPlayed = playAudioData(playBuffer, playSize);
			if (numberOfSamlesPlayed < 0)
			{
				AudioEngineAC.nDebugPrint(new String("***Failed to write tracker samples !!!" + numberOfSamlesPlayed));
			}
		}
		else
		{
			// Counts each missing audio unit
			res = 1;
		}

		if (recorder != null)
		{
			numberOfSamlesRead = getAudioData(recBuffer, recSize);
			if (numberOfSamlesRead < 0)
			{
				AudioEngineAC.nDebugPrint(new String("***Failed to read recorder samples !!!" + numberOfSamlesRead));
			}
		}
		else
		{
			res = res + 1;
		}

		return res;
	}

	/**
	 * Prepares the audio layer. It stores the sample rates, derives block sizes, fetches the audio
	 * and telephony services, sets interruptionState from the current call, decides Bluetooth
	 * availability and reports it, drops leftover units, and registers the UI-mode listener. It
	 * returns -1 only when the context or audio manager is missing. A positive androidAudioUnitInt
	 * turns the Android units off until audioTerminateOS sets useAndroidAU back to true, and
	 * isSupportBT 0 clears supportBT.
	 */
	static synchronized int audioInitOS(int androidAudioUnitInt, int recFreqHz, int playFreqHz,
			int isSupportBT)
	{

		if (isSupportBT==0)
			supportBT = false;

		if (androidAudioUnitInt > 0)
			useAndroidAU = false;

		TRACK_AUDIO_SAMPLE_FREQ = playFreqHz;
		REC_AUDIO_SAMPLE_FREQ = recFreqHz;

		// The int cast truncates, e.g. 44100 Hz gives 441 samples and 11025 Hz gives 110.25,
		// stored as 110.
		TRACK_BLOCK_SIZE = (int) (TRACK_AUDIO_SAMPLE_FREQ * BLOCK_LENGTH);
		REC_BLOCK_SIZE = (int) (REC_AUDIO_SAMPLE_FREQ * BLOCK_LENGTH);

		if (AudioEngineAC._context != null)
			mAudioManager = (AudioManager) AudioEngineAC._context
					.getSystemService(Context.AUDIO_SERVICE);
		else
		{
			AudioEngineAC.nDebugPrint(new String("ERROR - audioInitOS:: Context Not Available"));
			return -1;
		}
		
		if (mAudioManager == null)
		{
			AudioEngineAC.nDebugPrint(new String("ERROR - audioInitOS:: Audio Manager Not Initialized"));
			return -1;
		}

		mTelephonyManager = (TelephonyManager) AudioEngineAC._context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (mTelephonyManager == null)
		{
			AudioEngineAC.nDebugPrint(new String(
					"ERROR - audioInitOS:: Telephony Manager Not Initialized"));
		}

		if ((mTelephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK)
				|| (mTelephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING))
		{
			interruptionState = InterruptionState.INTERRUPTED;

		}
		else if (mTelephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE)
			interruptionState = InterruptionState.NOT_INTERRUPTED;

		// The adapter is fetched only once, only on API 16 or later with Bluetooth support; a
		// RuntimeException leaves it null and is just logged.
		if ((mBluetoothAdapter == null) && (version >= 16) && (supportBT == true))
			try
			{
				mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			}
			catch (RuntimeException e)
			{
			     AudioEngineAC.nDebugPrint(new String("ERROR - audioInitOS:: Can't get default bluetooth adapter"));
			}

		// Bluetooth flags and connection state are reset on every init so nothing from an earlier
		// session carries over.
		isBluetoothStarted = false;
		isA2dpPlaying = false;
		mBluetoothDeviceConnectionState = BluetoothDeviceConnectionState.HS_disconnected_A2dp_disconnected;

		// Get the connected devices
		if (version >= 16 && (supportBT == true))
			if (mAudioManager.isBluetoothScoAvailableOffCall())
			{

				// Availability means the headset profile reports connected; the engine gets 1 or 0
				// through BluetoothListenerOS.
				if (isBluetoothAvailable())
				{
					mBluetoothState = BluetoothState.AVAILABLE;
					AudioEngineAC.nDebugPrint(new String("Bluetooth State: AVAILABLE "));
					BluetoothListenerOS(1);
				}
				else
				{
					mBluetoothState = BluetoothState.NOT_AVAILABLE;
					AudioEngineAC.nDebugPrint(new String("Bluetooth State: NOT_AVAILABLE "));
					BluetoothListenerOS(0);
				}
			}
			else
			{
				mBluetoothState = BluetoothState.NOT_AVAILABLE;
				AudioEngineAC.nDebugPrint(new String("Bluetooth State: NOT_AVAILABLE "));
				AudioEngineAC.nDebugPrint(new String("isBluetoothScoAvailableOffCall:"
						+ mAudioManager.isBluetoothScoAvailableOffCall()));
				BluetoothListenerOS(0);
			}
		else
		{
			mBluetoothState = BluetoothState.NOT_AVAILABLE;
			AudioEngineAC.nDebugPrint(new String("Bluetooth State: NOT_AVAILABLE version < 16"));
			BluetoothListenerOS(0);
		}

		// The list exists only in Debug mode, and only Debug-mode code paths add to it.
		if (Debug)
			intentsList = new ArrayList<>();

		maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);

		// Any units left from an earlier start are released so audioStartOS always builds fresh
		// ones.
		if (useAndroidAU == true)
		{
			if (recorder != null)
			{
				recorder.release();
				recorder = null;
			}
			if (player != null)
			{
				player.release();
				player = null;
			}
		}
		audioStarted = false;

		// On API 14 or later each UI-mode change reports mode 0 to the engine; the listener is
		// kept so audioTerminateOS can remove it.
		if (version >= 14)
		{
			ForegroundDetectAC.Listener listener = new ForegroundDetectAC.Listener()
			{
				@Override
				public void onUiModeChanged()
				{
					uiModeDetectOS(0);
				}
			};
			uiModeListener = listener;
			ForegroundDetectAC.get(AudioEngineAC._context).addListener(listener);
		}
		AudioEngineAC.nDebugPrint(new String("Audio Initialized"));

		return 0;

	}

	/**
	 * Returns 1 when the speakerphone is on, otherwise 0.
	 */
	static synchronized int audioIsLoudspeakerOS()
	{
		if (mAudioManager.isSpeakerphoneOn())
			return 1;
		else
			return 0;
	}

	static synchronized int audioResetOS()
	{
		AudioEngineAC.nDebugPrint(new String("Audio - Reset"));
		return 0;
	}

	static synchronized int audioSetBluetoothOS(int bluetoothEnabled)
	{
		return 0;
	}

	/**
	 * Stores the request in speakerEnabled, sets the mode, then switches the speakerphone. For
	 * isSamsung on API 8 or 9 the mode is the literal 4; otherwise it is MODE_IN_COMMUNICATION on
	 * API 16 or later and MODE_NORMAL below. audioStartOS and setAudioRouteOS use mode 4 on API 8
	 * only.
	 */
	static synchronized int audioSetLoudspeakerOS(int enable)
	{
		if (enable == 1)
			speakerEnabled = true;
		else
			speakerEnabled = false;

		if (((version == 8) || (version == 9)) && isSamsung)
		{
			mAudioManager.setMode(4);
		}
		else
		{
			if (version >= 16)
				mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			else
				mAudioManager.setMode(AudioManager.MODE_NORMAL);
		}
		mAudioManager.setSpeakerphoneOn(speakerEnabled);

		return 0;
	}

	static synchronized int audioSetVolumeOS(int volume)
	{
		return 0;
	}

	/**
	 * Starts full-duplex audio. It rejects a start during a call, requests focus, saves and
	 * switches the mode, then builds, checks and starts the recorder and player. Every failure
	 * undoes focus and mode and returns -1. Afterwards it sets the route from the Bluetooth state
	 * and returns 0; a repeated start returns 0 without doing anything.
	 */
	static synchronized int audioStartOS(int requiredAudioRouteFunc)
	{
		int res = 0;
		if (interruptionState == InterruptionState.INTERRUPTED)
		{
			AudioEngineAC.nDebugPrint(new String("audioStopOS: audio is interrupted"));
			return -1;
		}

		if (audioStarted)
		{
			AudioEngineAC.nDebugPrint(new String("***Failed: Audio already started !!!"));
			return res;
		}

		// A2DP playback with Bluetooth available and A2DP output on promotes the state, which
		// forces the Bluetooth route below without setAudioRouteOS starting SCO.
		if (isA2dpPlaying && (mBluetoothState == BluetoothState.AVAILABLE)
				&& mAudioManager.isBluetoothA2dpOn())
		{
			mBluetoothState = BluetoothState.AVAILABLE_PLAYING;
			AudioEngineAC
					.nDebugPrint(new String(
							"Bluetooth Handling - State: AVAILABLE --> AVAILABLE_PLAYING"));
		}

		if (version >= 8)
		{
			mAudioFocusState = AudioManager.AUDIOFOCUS_NONE;
			AudioEngineAC.nDebugPrint(new String("Request Audio Focus"));
			int i = 0;
			// Requests are repeated synchronously, up to 2000 times, until the returned code
			// equals AUDIOFOCUS_GAIN; e.g. a grant on the first try leaves i at 1, and constant
			// refusal leaves i at 2000 and the failure code.
			while ((mAudioFocusState != AudioManager.AUDIOFOCUS_GAIN) && (i < 2000))
			{
				mAudioFocusState = mAudioManager.requestAudioFocus(null,
						AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
				i++;
			}
			switch (mAudioFocusState)
			{
			case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
				AudioEngineAC.nDebugPrint(new String("AudioManager.AUDIOFOCUS_REQUEST_FAILED"));
				break;
			case AudioManager.AUDIOFOCUS_REQUEST_GRANTED:
				AudioEngineAC.nDebugPrint(new String("AudioManager.AUDIOFOCUS_REQUEST_GRANTED"));
				break;
			}
			AudioEngineAC.nDebugPrint(new String("Number of AF Requests = " + i));
		}
		// The mode is saved before any change, so stop and the failure paths return the device to
		// the mode it had.
		savedAudioMode = mAudioManager.getMode();
		if ((version == 8) && isSamsung)
		{
			mAudioManager.setMode(4);
		}
		else
		{
			if (version >= 16)
				mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			else
				mAudioManager.setMode(AudioManager.MODE_NORMAL);
		}

		if (useAndroidAU == true)
		{
			// A negative size is an error code; only focus and mode need undoing here because no
			// unit exists yet.
			int recBufferSize = AudioRecord.getMinBufferSize(REC_AUDIO_SAMPLE_FREQ,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			AudioEngineAC.nDebugPrint(new String("AudioRecord buffer Size = " + recBufferSize));
			if (recBufferSize < 0)
			{
				AudioEngineAC.nDebugPrint(new String("***Failed to get min recorder buffer size !!!"));
				abandonAudioFocus();
				mAudioManager.setMode(savedAudioMode);
				return -1;
			}
			try
			{

				recorder = new AudioRecord(AudioSource.MIC, REC_AUDIO_SAMPLE_FREQ,
						AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
						MIN_BUFF_FACTOR * recBufferSize);
			}
			catch (final IllegalArgumentException e)
			{
				AudioEngineAC
						.nDebugPrint(new String("Failed to initialize audio record interface !!!"));
				abandonAudioFocus();
				mAudioManager.setMode(savedAudioMode);
				return -1;
			}
			// Construction can succeed and still leave an unusable recorder, so the state is
			// checked and the recorder released on failure.
			if (recorder.getState() != AudioRecord.STATE_INITIALIZED)
			{
				AudioEngineAC.nDebugPrint(new String("***Failed to initialize audio input !!!"));
				recorder.release();
				recorder = null;
				abandonAudioFocus();
				mAudioManager.setMode(savedAudioMode);
				return -1;
			}
			else
			{
				AudioEngineAC.nDebugPrint(new String("Audio Recorder intialized"));
			}
			try
			{
				 int playBufferSize = AudioTrack.getMinBufferSize(TRACK_AUDIO_SAMPLE_FREQ, AudioFormat.CHANNEL_OUT_MONO,AudioFormat.ENCODING_PCM_16BIT);
			     // From here on the recorder exists, so failures go through releaseStartResources.
			     if (playBufferSize < 0)
				    {
			    	AudioEngineAC.nDebugPrint(new String("***Failed to get min tracker buffer size !!!"));
			    	releaseStartResources();
			    	return -1;
				    }
			     // Below API 9 the track is built without a session; otherwise sessionId, 0 on the
			     // first start, is passed and then replaced by the track's own id for the next
			     // start.
			     if (version < 9)
						player = new AudioTrack(AudioManager.STREAM_VOICE_CALL, TRACK_AUDIO_SAMPLE_FREQ,
								AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
								MIN_BUFF_FACTOR * playBufferSize, AudioTrack.MODE_STREAM);
					else
					{
						player = new AudioTrack(AudioManager.STREAM_VOICE_CALL, TRACK_AUDIO_SAMPLE_FREQ,
								AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
								MIN_BUFF_FACTOR * playBufferSize, AudioTrack.MODE_STREAM, sessionId);
						sessionId = player.getAudioSessionId();
					}
			
				// Playback rate is set to the same rate the track was created with.
				player.setPlaybackRate(TRACK_AUDIO_SAMPLE_FREQ);

				if (player.getState() != AudioTrack.STATE_INITIALIZED)
				{
					AudioEngineAC.nDebugPrint(new String("***Failed to initialize audio output !!!"));
					releaseStartResources();
					return -1;
				}
				else
				{
					AudioEngineAC.nDebugPrint(new String("Audio Player intialized"));
				}
			}
			catch (final IllegalArgumentException e)
			{
				AudioEngineAC.nDebugPrint(new String("Failed to initialize audio track interface !!!"));
				releaseStartResources();
				return -1;
			}

			try
			{
				AudioEngineAC.nDebugPrint(new String("Start Recorder and Player"));
				// The player is flushed and started before recording begins; an
				// IllegalStateException from any of the three calls releases everything.
				player.flush();
				player.play();
				recorder.startRecording();
			}
			catch (IllegalStateException e)
			{
				AudioEngineAC.nDebugPrint(new String("Failed to start audio interface !!!"));
				releaseStartResources();
				return -1;
			}

			// On the LG_L5 model the microphone mute and speaker are switched on briefly; the
			// unconditional calls below switch both off again.
			if (model.equals(LG_L5))
			{
				mAudioManager.setMicrophoneMute(true);
				mAudioManager.setSpeakerphoneOn(true);
			}

			maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);

			// Whatever the route, the speaker starts off and the microphone and voice stream start
			// unmuted; setAudioRouteOS then applies the chosen route.
			mAudioManager.setSpeakerphoneOn(false);
			mAudioManager.setMicrophoneMute(false);

			mAudioManager.setStreamMute(AudioManager.STREAM_VOICE_CALL, false);

		}

		// Also reached when useAndroidAU is false, so route handling runs even without Android
		// units.
		mAudioRoute = audioRouteState.AUDIO_ROUTE_RECEIVER;
		audioStarted = true;
		// Bluetooth overrides the request: AVAILABLE, AVAILABLE_PLAYING, CONNECTING and CONNECTED
		// force route 2, NOT_AVAILABLE and any other value turn a request for 2 into 0, and
		// AVAILABLE_POSTGSM forces the receiver once and returns to AVAILABLE. E.g. a speaker
		// request of 1 with AVAILABLE becomes route 2.
		switch (mBluetoothState)
		{
		case AVAILABLE:
		case AVAILABLE_PLAYING:
		case CONNECTING:
		case CONNECTED:
			requiredAudioRouteFunc = 2;
			AudioIF.requiredAudioRoute = requiredAudioRouteFunc;
			break;
		case NOT_AVAILABLE:
            if (requiredAudioRouteFunc == 2)
                requiredAudioRouteFunc = 0;
            AudioIF.requiredAudioRoute = requiredAudioRouteFunc;
            break;
		case AVAILABLE_POSTGSM:
			AudioIF.requiredAudioRoute = 0;
			mBluetoothState = BluetoothState.AVAILABLE;
			break;
		default:
			if (requiredAudioRouteFunc == 2)
				requiredAudioRouteFunc = 0;
			AudioIF.requiredAudioRoute = requiredAudioRouteFunc;
			break;
		}

		// The result of setAudioRouteOS is not checked; audioStartOS returns 0 either way.
		setAudioRouteOS(AudioIF.requiredAudioRoute);
		AudioEngineAC.nDebugPrint(new String("Audio Started"));
		return 0;
	}

	/**
	 * Stops recording, pauses and flushes playback, stops SCO if this class started it, and
	 * abandons focus. It then releases both units, restores the saved mode and clears
	 * audioStarted. An IllegalStateException while stopping returns -1 at once, before any
	 * release, leaving audioStarted true.
	 */
	static synchronized int audioStopOS()
	{
		if (audioStarted)
		{
			if (useAndroidAU == true)
			{
				try
				{
					AudioEngineAC.nDebugPrint(new String("Stop Recorder and Player"));
					recorder.stop();
					player.pause();
					player.flush();
				}
				catch (IllegalStateException e)
				{
					AudioEngineAC.nDebugPrint(new String("Failed to stop audio interface !!!"));
					return -1;
				}

			}
			if (isBluetoothStarted)
			{
				isBluetoothStarted = false;
				AudioEngineAC.nDebugPrint(new String("Bluetooth Handling - Stop Bluetooth SCO"));
				mAudioManager.stopBluetoothSco();
			}

			if (version >= 8)
			{
				if (mAudioFocusState == AudioManager.AUDIOFOCUS_GAIN)
				{
					AudioEngineAC.nDebugPrint(new String("Abandon Audio Focus"));
					mAudioManager.abandonAudioFocus(null);
				}
			}
		}
		// Release runs even when audio was never started, so a stop after a failed start still
		// frees units.
		if (useAndroidAU)
		{
			AudioEngineAC.nDebugPrint(new String("Release audio native resources"));
			if (recorder != null)
			{
				recorder.release();
			}
			recorder = null;
			if (player != null)
			{
				player.release();
			}
			player = null;
		}
		mAudioManager.setMode(savedAudioMode);
		audioStarted = false;

		AudioEngineAC.nDebugPrint(new String("Audio Stopped"));

		return 0;
	}

	/**
	 * Full teardown: removes the UI-mode listener, stops audio if running, releases units, sets
	 * useAndroidAU back to true and drops every manager and proxy reference; audioInitOS must run
	 * again before any other use.
	 */
	static synchronized int audioTerminateOS()
	{
		if (version >= 14)
			ForegroundDetectAC.get(AudioEngineAC._context).removeListener(uiModeListener);
		if (audioStarted == true)
		{
			audioStopOS();
			AudioEngineAC.nDebugPrint(new String("deinit:: audioStarted == true"));
		}
		audioStarted = false;

		if (useAndroidAU == true)
		{
			if (recorder != null)
			{
				recorder.release();
				recorder = null;
			}
			if (player != null)
			{
				player.release();
				player = null;
			}
		}
		useAndroidAU = true;

		mBluetoothHeadset = null;
		mBluetoothA2dp = null;
		mAudioManager = null;
		mTelephonyManager = null;
		mBluetoothAdapter = null;

		AudioEngineAC.nDebugPrint(new String("Audio Released"));

		return 0;
	}

	/**
	 * Unregisters the receivers. The Bluetooth and audio-manager ones are skipped under the same
	 * API and supportBT conditions that skipped their registration, so supportBT must not change
	 * in between. Unregistering a receiver removes all of its filters at once.
	 */
	public static synchronized int deInitAudioSessionAndInterruptionOS()
	{
		AudioEngineAC.nDebugPrint(new String("deinitAudioSessionAndInterruptionOS:: start"));
		if (mTelephonyEventInterceptor != null)
		{
			AudioEngineAC._context.unregisterReceiver(mTelephonyEventInterceptor);
		}

		if ((mBluetoothDeviceEventInterceptor != null) && (version >= 16) && supportBT)
		{
			AudioEngineAC._context.unregisterReceiver(mBluetoothDeviceEventInterceptor);
		}

		if ((mBluetoothAdapterEventInterceptor != null) && (version >= 16) && supportBT)
		{
			AudioEngineAC._context.unregisterReceiver(mBluetoothAdapterEventInterceptor);
		}

		if ((mBluetoothHeadsetEventInterceptor != null) && (version >= 16) && supportBT)
		{
			AudioEngineAC._context.unregisterReceiver(mBluetoothHeadsetEventInterceptor);
		}

		if ((mAudioManagerEventInterceptor != null) && (version >= 16) && supportBT)
		{
			AudioEngineAC._context.unregisterReceiver(mAudioManagerEventInterceptor);
		}

		if ((mBluetoothA2dpEventInterceptor != null) && (version >= 16) && supportBT)
		{
			AudioEngineAC._context.unregisterReceiver(mBluetoothA2dpEventInterceptor);
		}

		return 0;
	}

	/**
	 * Reads one block of REC_BLOCK_SIZE shorts into buf, which must hold at least that many. It
	 * returns the count read or a negative error code. size[0] always receives the block size even
	 * if fewer samples arrived; e.g. 16000 Hz gives 160.
	 */
	static int getAudioData(short[] buf, short[] size)
	{
		int res = 0;
		res = recorder.read(buf, 0, REC_BLOCK_SIZE);
		size[0] = (short) REC_BLOCK_SIZE;
		return res;
	}

	/**
	 * Maps mAudioRoute to the numeric code the engine uses: 2 Bluetooth, 1 speaker, 0 receiver, 3
	 * undefined.
	 */
	static synchronized int getAudioRouteOS()
	{
		if (mAudioRoute == audioRouteState.AUDIO_ROUTE_BT)
		{
			AudioEngineAC.nDebugPrint(new String("getAudioRouteOS - AUDIO_ROUTE_BT"));
			return 2;
		}
		else if (mAudioRoute == audioRouteState.AUDIO_ROUTE_SPEAKER)
		{
			AudioEngineAC.nDebugPrint(new String("getAudioRouteOS - AUDIO_ROUTE_SPEAKER"));
			return 1;
		}
		else if (mAudioRoute == audioRouteState.AUDIO_ROUTE_RECEIVER)
		{
			AudioEngineAC.nDebugPrint(new String("getAudioRouteOS - AUDIO_ROUTE_RECEIVER"));
			return 0;
		}
		else
		{
			AudioEngineAC.nDebugPrint(new String("getAudioRouteOS - AUDIO_ROUTE_UNDEFINED"));
			return 3;
		}
	}

	/**
	 * Cached value, no call to the audio manager.
	 */
	static int getMaxVolume()
	{
		return maxVolume;
	}

	/**
	 * Unlike audioGetVolumeOS, exceptions here are not caught.
	 */
	static int getVolume()
	{

		return mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
	}

	/**
	 * Registers the telephony receiver every time. With API 16 or later and Bluetooth support it
	 * also registers the device, adapter, headset, A2DP and audio-manager receivers, one filter
	 * per action, and logs the adapter and SCO states from the sticky intents that registration
	 * returns. It ends by setting interruptionState from the current call state and notifying the
	 * engine. It returns -1 only when the context is missing.
	 */
	public static synchronized int initAudioSessionAndInterruptionOS()
	{

		AudioEngineAC.nDebugPrint(new String("initAudioSessionAndInterruptionOS:: START"));

		if (AudioEngineAC._context == null)
		{
			AudioEngineAC.nDebugPrint(new String(
					"ERROR - initAudioSessionAndInterruptionOS:: Context Not Available"));
			return -1;
		}

		IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		AudioEngineAC._context.registerReceiver(mTelephonyEventInterceptor, filter);

		if ((version >= 16) && supportBT)
		{
			filter = new IntentFilter(
					BluetoothDevice.ACTION_ACL_CONNECTED);
			AudioEngineAC._context.registerReceiver(mBluetoothDeviceEventInterceptor, filter);
			filter = new IntentFilter(
					BluetoothDevice.ACTION_ACL_DISCONNECTED);
			AudioEngineAC._context.registerReceiver(mBluetoothDeviceEventInterceptor, filter);
			filter = new IntentFilter(
					BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
			AudioEngineAC._context.registerReceiver(mBluetoothDeviceEventInterceptor, filter);
			filter = new IntentFilter(
					BluetoothDevice.ACTION_BOND_STATE_CHANGED);
			AudioEngineAC._context.registerReceiver(mBluetoothDeviceEventInterceptor, filter);
			filter = new IntentFilter(BluetoothDevice.ACTION_CLASS_CHANGED);
			AudioEngineAC._context.registerReceiver(mBluetoothDeviceEventInterceptor, filter);
			filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
			AudioEngineAC._context.registerReceiver(mBluetoothDeviceEventInterceptor, filter);
			filter = new IntentFilter(BluetoothDevice.ACTION_NAME_CHANGED);
			AudioEngineAC._context.registerReceiver(mBluetoothDeviceEventInterceptor, filter);
			filter = new IntentFilter(BluetoothDevice.ACTION_UUID);
			AudioEngineAC._context.registerReceiver(mBluetoothDeviceEventInterceptor, filter);

			filter = new IntentFilter(
					BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
			// registerReceiver returns the current sticky intent for the filter, or null; null, or
			// an intent without the extra, is treated as state 0.
			final Intent mAdapterEventCurrentValue = AudioEngineAC._context
					.registerReceiver(mBluetoothAdapterEventInterceptor, filter);
			int state;
			if (mAdapterEventCurrentValue == null)
				state = 0; // not initialized
			else
			{
				state = mAdapterEventCurrentValue.getIntExtra(
						BluetoothAdapter.EXTRA_CONNECTION_STATE, 0);
			}

			if (state == BluetoothAdapter.STATE_CONNECTED)
			{
				AudioEngineAC
						.nDebugPrint(new String(
								"initAudioSessionAndInterruptionOS:: current state = BluetoothAdapter.STATE_CONNECTED"));
			}
			else if (state == BluetoothAdapter.STATE_CONNECTING)
			{
				AudioEngineAC
						.nDebugPrint(new String(
								"initAudioSessionAndInterruptionOS:: current state = BluetoothAdapter.STATE_CONNECTING"));
			}
			else if (state == BluetoothAdapter.STATE_DISCONNECTED)
			{
				AudioEngineAC
						.nDebugPrint(new String(
								"initAudioSessionAndInterruptionOS:: current state = BluetoothAdapter.STATE_DISCONNECTED"));
			}
			else if (state == BluetoothAdapter.STATE_DISCONNECTING)
			{
				AudioEngineAC
						.nDebugPrint(new String(
								"initAudioSessionAndInterruptionOS:: current state = BluetoothAdapter.STATE_DISCONNECTING"));
			}
			else
			{
				AudioEngineAC
						.nDebugPrint(new String(
								"initAudioSessionAndInterruptionOS:: BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED current state unknown"));
			}

			filter = new IntentFilter(
					BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			AudioEngineAC._context.registerReceiver(mBluetoothAdapterEventInterceptor, filter);
			filter = new IntentFilter(
					BluetoothAdapter.ACTION_DISCOVERY_STARTED);
			AudioEngineAC._context.registerReceiver(mBluetoothAdapterEventInterceptor, filter);
			filter = new IntentFilter(
					BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED);
			AudioEngineAC._context.registerReceiver(mBluetoothAdapterEventInterceptor, filter);
			filter = new IntentFilter(
					BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
			AudioEngineAC._context.registerReceiver(mBluetoothAdapterEventInterceptor, filter);
			filter = new IntentFilter(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			AudioEngineAC._context.registerReceiver(mBluetoothAdapterEventInterceptor, filter);
			filter = new IntentFilter(
					BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
			AudioEngineAC._context.registerReceiver(mBluetoothAdapterEventInterceptor, filter);
			filter = new IntentFilter(
					BluetoothAdapter.ACTION_STATE_CHANGED);
			AudioEngineAC._context.registerReceiver(mBluetoothAdapterEventInterceptor, filter);

			filter = new IntentFilter(
					BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
			AudioEngineAC._context.registerReceiver(mBluetoothHeadsetEventInterceptor, filter);
			filter = new IntentFilter(
					BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
			AudioEngineAC._context.registerReceiver(mBluetoothHeadsetEventInterceptor, filter);
			filter = new IntentFilter(
					"android.bluetooth.headset.action.VENDOR_SPECIFIC_HEADSET_EVENT");
			AudioEngineAC._context.registerReceiver(mBluetoothHeadsetEventInterceptor, filter);

			filter = new IntentFilter(
					BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED);
			AudioEngineAC._context.registerReceiver(mBluetoothA2dpEventInterceptor, filter);
			filter = new IntentFilter(
					BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
			AudioEngineAC._context.registerReceiver(mBluetoothA2dpEventInterceptor, filter);

			filter = new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
			// The sticky SCO intent is stored so printDump has a value before any SCO broadcast
			// arrives.
			mAudioManagerEventCurrentValue = AudioEngineAC._context.registerReceiver(mAudioManagerEventInterceptor,
					filter);
			filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
			AudioEngineAC._context.registerReceiver(mAudioManagerEventInterceptor, filter);
			filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
			AudioEngineAC._context.registerReceiver(mAudioManagerEventInterceptor, filter);

			// Get the current values in case you start the application in preconnected state
			if (mAudioManagerEventCurrentValue == null)
			{
				// With no sticky intent the SCO state is assumed disconnected.
				state = 0;// Disconnected
			}
			else
			{
				state = mAudioManagerEventCurrentValue.getIntExtra(
						AudioManager.EXTRA_SCO_AUDIO_STATE, 0);
			}

			if (state == 1)
			{
				AudioEngineAC.nDebugPrint(new String(
						"initAudioSessionAndInterruptionOS:: current state = AudioManager.SCO_AUDIO_STATE_CONNECTED"));
			}
			else if (state == 2)
			{
				AudioEngineAC.nDebugPrint(new String(
						"initAudioSessionAndInterruptionOS:: current state = AudioManager.SCO_AUDIO_STATE_CONNECTING"));
			}
			else if (state == 0)
			{
				AudioEngineAC
						.nDebugPrint(new String(
								"initAudioSessionAndInterruptionOS:: current state = AudioManager.SCO_AUDIO_STATE_DISCONNECTED"));
			}
			else
			{
				AudioEngineAC
						.nDebugPrint(new String(
								"initAudioSessionAndInterruptionOS:: AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED current state unknown"));
			}
		}

		// Relies on mTelephonyManager from audioInitOS; the result is reported to the engine as 0
		// (interrupted) or 1 (idle).
		if ((mTelephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK)
				|| (mTelephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING))
		{
			interruptionState = InterruptionState.INTERRUPTED;
			InterruptionListenerOS(0);
		}
		else if (mTelephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE)
		{
			interruptionState = InterruptionState.NOT_INTERRUPTED;
			InterruptionListenerOS(1);
		}

		AudioEngineAC.nDebugPrint(new String("initAudioSessionAndInterruptionOS:: END"));
		return 0;
	}

	static boolean isAudioActive()
	{
		return audioStarted;
	}

	/**
	 * Queries the A2DP, headset and profile-3 connection states through the adapter; only a
	 * connected headset profile makes the result true, and the other two are only logged.
	 * mBluetoothAdapter must be set.
	 */
	static boolean isBluetoothAvailable()
	{
		int state;
		boolean rc = false;
		// Get each proxy connection status
		state = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
		if (state == BluetoothProfile.STATE_CONNECTED)
			AudioEngineAC.nDebugPrint(new String(
					"BluetoothA2dpState: BluetoothProfile.STATE_CONNECTED "));
		else if (state == BluetoothProfile.STATE_CONNECTING)
			AudioEngineAC.nDebugPrint(new String(
					"BluetoothA2dpState: BluetoothProfile.STATE_CONNECTING "));
		else
			AudioEngineAC.nDebugPrint(new String(
					"BluetoothA2dpState: BluetoothProfile.STATE_DISCONNECTED "));

		state = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
		if (state == BluetoothProfile.STATE_CONNECTED)
		{
			rc = true;
			AudioEngineAC.nDebugPrint(new String(
					"BluetoothHeadsetState: BluetoothProfile.STATE_CONNECTED "));
		}
		else if (state == BluetoothProfile.STATE_CONNECTING)
			AudioEngineAC.nDebugPrint(new String(
					"BluetoothHeadsetState: BluetoothProfile.STATE_CONNECTING "));
		else
			AudioEngineAC.nDebugPrint(new String(
					"BluetoothHeadsetState: BluetoothProfile.STATE_DISCONNECTED "));

		// Health profile
		state = mBluetoothAdapter.getProfileConnectionState(3);
		if (state == BluetoothProfile.STATE_CONNECTED)
			AudioEngineAC.nDebugPrint(new String(
					"audioInitOS: BluetoothHealthState: BluetoothProfile.STATE_CONNECTED "));
		else if (state == BluetoothProfile.STATE_CONNECTING)
			AudioEngineAC.nDebugPrint(new String(
					"audioInitOS: BluetoothHealthState: BluetoothProfile.STATE_CONNECTING "));
		else
			AudioEngineAC.nDebugPrint(new String(
					"audioInitOS: BluetoothHealthState: BluetoothProfile.STATE_DISCONNECTED "));

		return rc;
	}

	/**
	 * Writes one block of TRACK_BLOCK_SIZE shorts from buf and returns the count written or a
	 * negative error; size[0] always receives the block size.
	 */
	static int playAudioData(short[] buf, short[] size)
	{
		int res = 0;
		res = player.write(buf, 0, TRACK_BLOCK_SIZE);
		size[0] = (short) TRACK_BLOCK_SIZE;

		return res;
	}

	/**
	 * Logs routing, SCO, volume, device and profile details. It needs mAudioManager,
	 * mAudioManagerEventCurrentValue and mBluetoothAdapter to be set; the device and proxy
	 * sections are skipped when those are null.
	 */
	static void printDump()
	{
		AudioEngineAC.nDebugPrint(new String("\n\n************** Audio Dump ****************"));

		AudioEngineAC.nDebugPrint(new String("Audio Route state:\n"));

		AudioEngineAC.nDebugPrint(new String("AudioManager.isBluetoothScoOn = "
				+ mAudioManager.isBluetoothScoOn()));
		AudioEngineAC.nDebugPrint(new String("AudioManager.isSpkearphoneOn = "
				+ mAudioManager.isSpeakerphoneOn()));
		AudioEngineAC.nDebugPrint(new String("AudioManager Extra SCO current state: "
				+ mAudioManagerEventCurrentValue.getIntExtra(
						AudioManager.EXTRA_SCO_AUDIO_STATE, -1)));
		AudioEngineAC.nDebugPrint(new String("AudioManager Extra SCO previous state: "
				+ mAudioManagerEventCurrentValue.getIntExtra(
						AudioManager.EXTRA_SCO_AUDIO_PREVIOUS_STATE, -1)));

		AudioEngineAC.nDebugPrint(new String("\nAudio Configurations:\n"));
		AudioEngineAC.nDebugPrint(new String("AudioManager.isMicrophoneMute: "
				+ mAudioManager.isMicrophoneMute()));
		AudioEngineAC.nDebugPrint(new String("AudioManager.getMode: " + mAudioManager.getMode()));
		AudioEngineAC.nDebugPrint(new String("AudioManager.getStreamVolume(STREAM_VOICE_CALL): "
				+ mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)));

		if (device != null)
		{
			final BluetoothClass bluetoothClass = device.getBluetoothClass();
			AudioEngineAC.nDebugPrint(new String("\nBluetooth Device: \n"));
			AudioEngineAC.nDebugPrint(new String("Device Name: " + BluetoothName));
			AudioEngineAC.nDebugPrint(new String("Device Address: " + device.getAddress()));
			AudioEngineAC.nDebugPrint(new String("Device Bond state: " + device.getBondState()));
			AudioEngineAC.nDebugPrint(new String("BluetoothClass.getDeviceClass: "
					+ bluetoothClass.getDeviceClass()));
		}

		AudioEngineAC.nDebugPrint(new String("\nBluetooth A2dp state:\n"));
		AudioEngineAC.nDebugPrint(new String("AudioManager.isBluetoothA2dpOn : "
				+ mAudioManager.isBluetoothA2dpOn()));
		AudioEngineAC.nDebugPrint(new String("A2dp connection state : "
				+ mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP)));
		if ((mBluetoothA2dp != null) && (device != null))
		{
			AudioEngineAC.nDebugPrint(new String("BluetoothA2dp.getConnectionState: "
					+ mBluetoothA2dp.getConnectionState(device)));
			AudioEngineAC.nDebugPrint(new String("BluetoothA2dp.isA2dpPlaying: "
					+ mBluetoothA2dp.isA2dpPlaying(device)));
		}

		AudioEngineAC.nDebugPrint(new String("\nBluetooth Headset state:\n"));
		AudioEngineAC.nDebugPrint(new String("Headset Connection state : "
				+ mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET)));
		if ((mBluetoothHeadset != null) && (device != null))
		{
			AudioEngineAC.nDebugPrint(new String("BluetoothHeadset.getConnectionState: "
					+ mBluetoothHeadset.getConnectionState(device)));
			AudioEngineAC.nDebugPrint(new String("BluetoothHeadset.isAudioConnected: "
					+ mBluetoothHeadset.isAudioConnected(device)));
		}

		AudioEngineAC.nDebugPrint(new String("\nOther:\n"));
		AudioEngineAC.nDebugPrint(new String("Health Connection state : "
				+ mBluetoothAdapter.getProfileConnectionState(3)));

		AudioEngineAC.nDebugPrint(new String("\n**************************************************\n"));

	}

	/**
	 * Prints the Debug-mode broadcast log in arrival order; intentsList must have been allocated
	 * by audioInitOS.
	 */
	private static void printIntentsList()
	{
		final int len = intentsList.size();
		AudioEngineAC.nDebugPrint(new String("\n*************** Intents Sequence ****************\n"));

		for (int i = 0; i < len; i++)
			AudioEngineAC.nDebugPrint((String) intentsList.get(i));

		AudioEngineAC.nDebugPrint(new String("**********************************************\n"));
	}

	/**
	 * Sets the mode and records the requested route. Route 0 or 1 stops SCO if this class started
	 * it; otherwise it sets the speakerphone, updates mAudioRoute and reports the route. Route 2
	 * starts SCO only from AVAILABLE and returns -1 when Bluetooth is unavailable. Other values
	 * are only logged. Returns 0 except for that Bluetooth failure.
	 */
	public static synchronized int setAudioRouteOS(int requiredAudioRouteFunc)
	{
		int res = 0;
		requiredAudioRoute = requiredAudioRouteFunc;
		AudioEngineAC.nDebugPrint(new String("\nsetAudioRouteOS: requiredAudioRoute = "
				+ requiredAudioRoute));
		if ((version == 8) && isSamsung)
		{
			mAudioManager.setMode(4);
		}
		else
		{
			if (version >= 16)
				mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			else
				mAudioManager.setMode(AudioManager.MODE_NORMAL);
		}
		if ((requiredAudioRoute == 0) || (requiredAudioRoute == 1))
		{
			boolean setSpeaker = false;

			if (requiredAudioRoute == 1)
				setSpeaker = true;

			// When SCO was running, this call only stops it; the speakerphone, mAudioRoute and the
			// engine callback are left unchanged.
			if (isBluetoothStarted)
			{
				AudioEngineAC.nDebugPrint(new String("Bluetooth Handling - Stop Bluetooth Sco"));
				isBluetoothStarted = false;
				mAudioManager.stopBluetoothSco();
				AudioEngineAC.nDebugPrint(new String("setAudioRouteOS: " + requiredAudioRoute));
			}
			else
			{
				mAudioManager.setSpeakerphoneOn(setSpeaker);
				AudioEngineAC.nDebugPrint(new String("setAudioRouteOS: " + requiredAudioRoute));

				if (setSpeaker)
				{
					mAudioRoute = audioRouteState.AUDIO_ROUTE_SPEAKER;
					AudioRouteChangeOS(1);
				}
				else
				{
					mAudioRoute = audioRouteState.AUDIO_ROUTE_RECEIVER;
					AudioRouteChangeOS(0);
				}
			}
		}
		else if (requiredAudioRoute == 2)
		{
			AudioEngineAC.nDebugPrint(new String("BluetoothState=" + mBluetoothState));
			switch (mBluetoothState)
			{
			case CONNECTED:
			case AVAILABLE_POSTGSM:
			case AVAILABLE_PLAYING:
			case CONNECTING:
				AudioEngineAC.nDebugPrint(new String("setAudioRouteOS - AUDIO_ROUTE_BT"));

				break;
			// SCO is started once, and the state moves to CONNECTING so a repeated request falls
			// into the branch above and doesn't restart it; mAudioRoute is not changed here.
			case AVAILABLE:
				if (!isBluetoothStarted)
				{
					isBluetoothStarted = true;
					AudioEngineAC.nDebugPrint(new String("Bluetooth Handling - Start Bluetooth SCO"));
					if (isA2dpPlaying)
						AudioEngineAC
								.nDebugPrint(new String(
										"Bluetooth Handling - SCO started while A2dp is Playing!"));
					mAudioManager.startBluetoothSco();
					AudioEngineAC
							.nDebugPrint(new String("Bluetooth Handling - State: AVAILABLE --> CONNECTING"));
					mBluetoothState = BluetoothState.CONNECTING;
				}
				AudioEngineAC.nDebugPrint(new String("setAudioRouteOS - AUDIO_ROUTE_BT"));

				break;
			case NOT_AVAILABLE:
			default:
				AudioEngineAC.nDebugPrint(new String("Failed: setAudioRouteOS - AUDIO_ROUTE_BT"));
				res = -1;
				break;
			}

		}
		else
			AudioEngineAC.nDebugPrint(new String("setAudioRouteOS - AUDIO_ROUTE_UNDEFINED"));

		return res;
	}

	/**
	 * In Debug mode it first prints and clears the collected broadcasts and dumps the audio state.
	 * It then stores the device name, marks Bluetooth AVAILABLE and reports 1 to the engine. d
	 * must not be null.
	 */
	static void setBluetoothAvailable(BluetoothDevice d)
	{
		if (Debug)
		{
			printIntentsList();
			intentsList.clear();
			printDump();
		}
		BluetoothName = d.getName();
		AudioEngineAC.nDebugPrint(new String(
				"Bluetooth Handling - State: NOT_AVAILABLE --> AVAILABLE "));
		mBluetoothState = BluetoothState.AVAILABLE;
		BluetoothListenerOS(1);
	}

	/**
	 * Raises only the calling thread, so it must be called from the thread that runs
	 * audioHandlerOS.
	 */
	static synchronized void setThreadHighPriorityOS()
	{
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		AudioEngineAC.nDebugPrint(new String("setThreadHighPriorityOS:: success"));
	}

	/**
	 * Clamps only from above, e.g. a request of 9 with maxVolume 5 sets 5; negative values are
	 * passed through unchanged. Always returns 0.
	 */
	static int setVolume(int volume)
	{

		if (volume > maxVolume)
			volume = maxVolume;

		AudioEngineAC.nDebugPrint(new String("New Volume: " + Integer.toString(volume)));
		mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, volume,
				AudioManager.FLAG_VIBRATE);

		return 0;
	}

	/**
	 * This and the *ListenerOS and AudioRouteChangeOS methods report to the engine. The native
	 * library that implemented them can't be had; the engine's stand-in (AudioEngineAC) takes them.
	 */
	public static void uiModeDetectOS(int mode)
	{
		AudioEngineAC.uiModeDetect(mode);
	}

	/**
	 * Returns "none" until setBluetoothAvailable has stored a device name.
	 */
	static String updateBluetoothNameOS()
	{
		return BluetoothName;
	}

	public static void AudioRouteChangeOS(int newRoute)
	{
		AudioEngineAC.audioRouteChange(newRoute);
	}

	public static void BluetoothListenerOS(int mode)
	{
		AudioEngineAC.bluetoothListener(mode);
	}

	public static void InterruptionListenerOS(int mode)
	{
		AudioEngineAC.interruptionListener(mode);
	}

	/**
	 * When true, receivers add broadcast text to intentsList instead of logging it directly; set
	 * it before audioInitOS so the list gets allocated.
	 */
	static boolean Debug = false;
	/**
	 * Raw list of String log lines; printIntentsList casts each element back to String.
	 */
	static ArrayList intentsList = null;

	/**
	 * When false, every AudioRecord and AudioTrack step is skipped and audioHandlerOS reports both
	 * units missing; audioTerminateOS sets it back to true.
	 */
	static private boolean useAndroidAU = true;

	/**
	 * Listener registered by audioInitOS on API 14 or later, kept so audioTerminateOS can
	 * unregister the same instance.
	 */
	static private ForegroundDetectAC.Listener uiModeListener;

}
