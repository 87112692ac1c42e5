/*
 * Exposes the native audio engine to the audio service as static calls that return result codes
 * instead of throwing. Most methods forward to AudioEngineWrapper and turn an
 * AudioEngineACException into its code, or into -1, null, false or a default object; a few call
 * AcmveApi directly and return its result as is. startEngine must run first: it initialises the
 * engine and creates the channels that startChannel and the per-channel calls then use, and
 * stopEngine shuts the engine down. Codecs travel as their index in MIMES, obtained from
 * getCodecIndex.
 */
package com.oblezo.android.media;

import android.content.Context;

import com.ixlator.android.media.auxiliary.AcmveApi;
import com.ixlator.android.media.auxiliary.AudioRouteChangeWrapperCallbackAC;
import com.ixlator.android.media.auxiliary.AudioRoutesWrapperCallbackAC;
import com.ixlator.android.media.auxiliary.EnumsAC;
import com.ixlator.android.media.auxiliary.NSParamsAC;
import com.ixlator.android.media.auxiliary.NetworkStatisticsAC;
import com.ixlator.android.media.auxiliary.OPUSParamsAC;
import com.ixlator.android.media.auxiliary.QoSReportWrapperCallbackAC;
import com.ixlator.android.media.auxiliary.SILKParamsAC;
import com.oblezo.android.media.service.MVRTCPStatistics;
import com.oblezo.android.media.service.MVSRTPParams;
import com.oblezo.android.media.service.OpusCodecConfiguration;
import com.oblezo.android.media.service.SilkCodecConfiguration;
import com.oblezo.log.LogUtils;

import java.util.Locale;

/**
 * The audio engine as the audio service calls it: static calls over AudioEngineWrapper that answer
 * with the engine's result code (0 for success) instead of throwing.
 */
public final class AudioEngine {
	private static final String TAG = "AudioEngine";
	/** Channels created when the engine starts; a call and a second held or conferenced one. */
	private static final int CHANNELS = 2;
	/** The codecs by their index, which startChannel takes. */
	private static final String[] MIMES = { "PCMU", "PCMA", "G729", "G722", "ILBC", "SILK", "OPUS" };

	/** Which voice engine the app runs on. */
	public enum VeType {
		AC,
		GIPS
	}

	/** Where automatic gain control acts. */
	public enum Scope {
		MIC
	}

	private AudioEngine() {
	}

	/**
	 * Creates two channels after init. A failure is only logged. If init fails, no channel is
	 * made; if a later createChannel fails, the channels made before it remain. Either way the
	 * caller gets no signal.
	 */
	public static void startEngine(Context context) {
		try {
			AudioEngineWrapper.initEngine(context);
			for (int i = 0; i < CHANNELS; i++) {
				AudioEngineWrapper.createChannel();
			}
		} catch (AudioEngineACException e) {
			LogUtils.logErrorException(TAG, "cannot start the audio engine", e);
		}
	}

	public static void stopEngine() {
		try {
			AudioEngineWrapper.shutdownEngine();
		} catch (AudioEngineACException e) {
			LogUtils.logErrorException(TAG, "cannot stop the audio engine", e);
		}
	}

	/** The index of a codec by its SDP name, in any case; throws for a codec the engine lacks. */
	public static int getCodecIndex(String codecName) {
		// Locale.US keeps the upper-casing independent of the device locale. For example, "opus"
		// becomes "OPUS" and returns 6, and "pcma" returns 1.
		String name = codecName.toUpperCase(Locale.US);
		for (int i = 0; i < MIMES.length; i++) {
			if (MIMES[i].equals(name)) {
				return i;
			}
		}
		// Unlike the other methods here, an unknown name throws rather than returning a code.
		throw new IllegalArgumentException("codec not supported: " + codecName);
	}

	/** The codec's MIME name by its index, or null. */
	public static String getMime(int codec) {
		// Indexes outside 0 to 6 give null, so 7 or -1 never reach the array.
		return codec >= 0 && codec < MIMES.length ? MIMES[codec] : null;
	}

	public static int startChannel(String remoteHost, int remotePort, int localPort, int codec, short payloadType,
			boolean outOfBandDtmf, int dtmfPayloadType, short ptime, boolean vad) {
		try {
			// Returns whatever startAudioSession returns. On an exception the engine's code is
			// dropped and -1 is returned.
			return AudioEngineWrapper.startAudioSession(remoteHost, remotePort, localPort, codec, payloadType,
					outOfBandDtmf, dtmfPayloadType, ptime, vad);
		} catch (AudioEngineACException e) {
			return -1;
		}
	}

	public static int stopChannel(int channel) {
		// Returns 0 on success and otherwise the engine's own code from the exception. setHold,
		// setMute, sendDtmf, playDtmf, setVolume, changeVolume, setLoudspeaker and stopPlayFile
		// follow the same pattern.
		try {
			AudioEngineWrapper.stopAudioChannel(channel);
			return 0;
		} catch (AudioEngineACException e) {
			return e.getCode();
		}
	}

	public static int setHold(int channel, boolean hold) {
		try {
			AudioEngineWrapper.holdChannel(channel, hold);
			return 0;
		} catch (AudioEngineACException e) {
			return e.getCode();
		}
	}

	public static int setMute(int channel, boolean mute) {
		try {
			AudioEngineWrapper.muteAudio(channel, mute);
			return 0;
		} catch (AudioEngineACException e) {
			return e.getCode();
		}
	}

	public static int sendDtmf(int channel, int digit, boolean inBand) {
		try {
			AudioEngineWrapper.sendDtmfTone(channel, digit);
			return 0;
		} catch (AudioEngineACException e) {
			return e.getCode();
		}
	}

	/** Plays the tone locally. */
	public static int playDtmf(int digit, int duration) {
		try {
			// The tone plays on the engine's default channel, not on a call's channel.
			AudioEngineWrapper.playTone(AudioEngineWrapper.getDefaultChannel(), digit);
			return 0;
		} catch (AudioEngineACException e) {
			return e.getCode();
		}
	}

	public static void addToConference(int channel) {
		AudioEngineWrapper.enableConference(channel);
	}

	public static void removeFromConference(int channel) {
		AudioEngineWrapper.disableConference(channel);
	}

	public static int setCodecControl(int channel, boolean automatic) {
		return AudioEngineWrapper.setCodecControl(channel, automatic);
	}

	public static int setUseIncomingRTP(int channel, boolean use) {
		// Goes straight to AcmveApi rather than through AudioEngineWrapper, and its result is
		// returned as is.
		return AcmveApi.setUseIncomingRTP(channel, use);
	}

	public static String getLocalHost(int channel) {
		try {
			return AudioEngineWrapper.getLocalIp(channel);
		} catch (AudioEngineACException e) {
			// Returns null when the wrapper cannot report the address.
			return null;
		}
	}

	public static int getLocalPort(int channel) {
		try {
			return AudioEngineWrapper.getLocalRtpPort(channel);
		} catch (AudioEngineACException e) {
			// Returns -1 on failure, a value no RTP port can take.
			return -1;
		}
	}

	public static int getNetworkStatistics(int channel, MVRTCPStatistics statistics) {
		NetworkStatisticsAC stats = new NetworkStatisticsAC();
		// Only the received and lost packet counts are copied into the caller's object; its other
		// fields stay as they were. The engine's result code is returned after the copy, even when
		// it reports failure.
		int result = AudioEngineWrapper.getNetworkStatistics(channel, stats);
		statistics.packetsReceived = stats.packetsReceived;
		statistics.packetsLost = stats.packetsLost;
		return result;
	}

	// --- SRTP ---

	public static int setLocalSRTP(int channel, MVSRTPParams params) {
		// Local parameters cover what we send (Tx) and remote ones cover what we receive (Rx);
		// MVSRTPParams converts each through toParams.
		return AudioEngineWrapper.setTxSrtp(channel, params.toParams());
	}

	public static int setRemoteSRTP(int channel, MVSRTPParams params) {
		return AudioEngineWrapper.setRxSrtp(channel, params.toParams());
	}

	public static int stopLocalSRTP(int channel) {
		return AudioEngineWrapper.stopTxSrtp(channel);
	}

	public static int stopRemoteSRTP(int channel) {
		return AudioEngineWrapper.stopRxSrtp(channel);
	}

	public static int setEncryption(boolean enable) {
		return AcmveApi.setEncryption(enable);
	}

	// --- codecs ---

	public static OPUSParamsAC getOpusConfiguration(int channel) {
		try {
			return AudioEngineWrapper.getOpusConfig(channel);
		} catch (AudioEngineACException e) {
			// On failure a fresh OPUSParamsAC is returned instead of null, so callers always get
			// an object to read.
			return new OPUSParamsAC();
		}
	}

	/** Takes effect for the channels started afterwards. */
	public static void setOpusConfiguration(OpusCodecConfiguration configuration) {
		// A null configuration reaches the engine as null.
		AudioEngineWrapper.setOpusConfig(configuration == null ? null : configuration.toParams());
	}

	public static void setSilkConfiguration(SilkCodecConfiguration configuration) {
		SILKParamsAC params = null;
		if (configuration != null) {
			// Only these three fields are copied; a null configuration passes null to the engine.
			params = new SILKParamsAC();
			params.EncoderInternalSamplingRate = configuration.EncoderInternalSamplingRate;
			params.ForwardErrorCorrectionEnable = configuration.ForwardErrorCorrectionEnable;
			params.MaxAverageBitrate = configuration.MaxAverageBitrate;
		}
		AudioEngineWrapper.setSilkConfig(params);
	}

	public static void setSilkNBPayloadType(int payloadType) {
		AudioEngineWrapper.setSilkNbPayloadType(payloadType);
	}

	public static void setSilkWBPayloadType(int payloadType) {
		AudioEngineWrapper.setDefaultPt(payloadType);
	}

	// --- voice processing ---

	public static void setVADStatus(int channel, boolean enable, int mode, boolean disableDtx) {
		try {
			AudioEngineWrapper.setVad(channel, enable);
		} catch (AudioEngineACException e) {
			LogUtils.logError(TAG, "setVad failed: " + e.getCode());
		}
	}

	public static void setAGCStatus(boolean enable, int mode) {
		try {
			AudioEngineWrapper.setTxAgc(enable, Scope.MIC);
		} catch (AudioEngineACException e) {
			LogUtils.logError(TAG, "setTxAgc failed: " + e.getCode());
		}
	}

	public static void setECStatus(boolean enable, int mode, int aesMode, int attenuation) {
		AudioEngineWrapper.setEchoCancellation(enable);
	}

	public static void setNSStatus(boolean enable, int mode) {
		NSParamsAC params = new NSParamsAC();
		// The mode is handed to the engine as the noise-suppression level.
		params.NsLevel = mode;
		AcmveApi.SetTxNS(enable, params);
	}

	public static int getDigitalGain(boolean microphone) {
		Integer gain = new Integer(0);
		AcmveApi.getDigitalGain(microphone, gain);
		return gain;
	}

	public static int setDigitalGain(boolean microphone, int gain) {
		return AcmveApi.setDigitalGain(microphone, gain);
	}

	public static void setTOS(boolean enable, int dscp) {
		AudioEngineWrapper.setTos(enable, dscp);
	}

	public static int setLogLevel(int level) {
		AudioEngineWrapper.setLogLevel(level);
		// Always reports success; the wrapper's call returns nothing to check.
		return 0;
	}

	// --- volume ---

	/** The receive volume, from getMinVolume to getMaxVolume. */
	public static int setVolume(int volume) {
		try {
			// The value is passed as is; keeping it between getMinVolume and getMaxVolume is up to
			// the caller.
			AudioEngineWrapper.setAnalogVolumeRx(volume);
			return 0;
		} catch (AudioEngineACException e) {
			return e.getCode();
		}
	}

	public static int getVolume(int channel) {
		try {
			return AudioEngineWrapper.getAnalogVolumeRx();
		} catch (AudioEngineACException e) {
			return -1;
		}
	}

	public static int getMinVolume() {
		// Fixed at 0; the engine is not asked.
		return 0;
	}

	public static int getMaxVolume() {
		try {
			// Returns -1 on failure, which callers can tell apart from a real maximum.
			return AudioEngineWrapper.getMaxAnalogVolume();
		} catch (AudioEngineACException e) {
			return -1;
		}
	}

	/** 0 lowers the volume a step, 1 raises it. */
	public static int changeVolume(int direction) {
		try {
			AudioEngineWrapper.adjustVolume(direction);
			return 0;
		} catch (AudioEngineACException e) {
			return e.getCode();
		}
	}

	// --- files ---

	/** format is an EnumsAC.FileType and target an EnumsAC.MixOption, by name. */
	public static int startPlayFile(String path, String format, String target, int loops) {
		try {
			// valueOf throws IllegalArgumentException for a name that matches no constant; that
			// case returns -1 before anything plays.
			AudioEngineWrapper.playFile(path, EnumsAC.FileType.valueOf(format), EnumsAC.MixOption.valueOf(target), loops);
			return 0;
		} catch (AudioEngineACException e) {
			return e.getCode();
		} catch (IllegalArgumentException e) {
			return -1;
		}
	}

	public static int stopPlayFile() {
		try {
			AudioEngineWrapper.stopPlayFile();
			return 0;
		} catch (AudioEngineACException e) {
			return e.getCode();
		}
	}

	public static boolean isFilePlaying() {
		Boolean playing = new Boolean(false);
		AcmveApi.isFilePlaying(playing);
		return playing;
	}

	// --- routes ---

	/** 0 the receiver, 1 the speaker, 2 Bluetooth. */
	public static int setAudioRoute(int route) {
		// These codes match the ordinals of AcAudioManager.AudioRoute: HEADSET 0, SPEAKER 1,
		// BLUETOOTH 2.
		return AudioEngineWrapper.setAudioRoute(route);
	}

	public static int getCurrentAudioRoute() {
		return AudioEngineWrapper.getAudioRoute();
	}

	public static int setLoudspeaker(boolean enable) {
		try {
			AudioEngineWrapper.setLoudspeaker(enable);
			return 0;
		} catch (AudioEngineACException e) {
			return e.getCode();
		}
	}

	public static boolean isLoudspeaker() {
		try {
			// Returns false on failure, the same as off, so a caller cannot tell the two apart.
			return AudioEngineWrapper.isLoudspeakerOn();
		} catch (AudioEngineACException e) {
			return false;
		}
	}

	// --- callbacks ---

	public static int registerAudioRouteChangeWrapperCallback(AudioRouteChangeWrapperCallbackAC callback) {
		// The matching remove calls take no callback, so each kind of callback is removed as a
		// whole.
		return AudioEngineWrapper.registerAudioRouteChangeCallback(callback);
	}

	public static int unregisterAudioRouteChangeWrapperCallback() {
		return AudioEngineWrapper.removeAudioRouteChangeCallback();
	}

	public static int registerAudioRoutesCallback(AudioRoutesWrapperCallbackAC callback) {
		return AudioEngineWrapper.registerAudioRoutesCallback(callback);
	}

	public static int unregisterAudioRoutesCallback() {
		return AudioEngineWrapper.removeAudioRoutesCallback();
	}

	public static int registerQoSReportCallback(QoSReportWrapperCallbackAC callback) {
		return AudioEngineWrapper.registerQoSReportCallback(callback);
	}

	public static int removeQoSReportCallback() {
		return AudioEngineWrapper.removeQoSReportCallback();
	}

	public static void setChannelNotActive(int channel, RTPChannelNotActive callback) {
		AcmveApi.setChannelNotActiveCallback(channel, callback);
	}
}
