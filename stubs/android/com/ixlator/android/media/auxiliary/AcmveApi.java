package com.ixlator.android.media.auxiliary;

import android.content.Context;

import com.ixlator.android.media.AudioEngineAC;
import com.ixlator.android.media.ConferenceParamsAC;
import com.ixlator.android.media.ECParamsAC;
import com.ixlator.android.media.VADParamsAC;
import com.oblezo.android.media.RTPChannelNotActive;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 * Stand-in for the native voice and video engine's API (see README, Stand-ins). Each call answers
 * as the engine does, 0 for success and -1 for an error, and fills its out-parameters; what the
 * engine's getters return (addresses, OPUS settings, hold, SRTP, volumes, gains) is kept as set. The device side (routes, speaker, analog volume) goes to
 * AudioIF as the engine's native code does. A started channel receives the RTP sent to its local
 * port: every second each channel with QoS on reports the share of expected packets that arrived,
 * and a channel that gets no RTP for RTP_TIMEOUT_MS while not on hold is reported not active.
 * The engine does not code or send media.
 */
public final class AcmveApi {
	static final int OK = 0;
	static final int ERROR = -1;
	static final int MAX_AUDIO_CHANNELS = 2;
	static final int MAX_VIDEO_CHANNELS = 2;
	static final long QOS_PERIOD_MS = 1000;
	static final long RTP_TIMEOUT_MS = 2000;

	private static final Map<Integer, EngineChannel> audio = new TreeMap<>();
	private static final Map<Integer, EngineChannel> video = new TreeMap<>();
	private static boolean initialized;
	private static boolean videoInitialized;
	private static Timer timer;
	private static QoSReportWrapperCallbackAC qosCallback;
	private static int volumeTx;
	private static int volumeRx;
	private static int txGain;
	private static int rxGain;
	private static String playingFile;

	private AcmveApi() {
	}

	// --- engine ---

	public static synchronized int init(Context context) {
		if (initialized) {
			return OK;
		}
		if (AudioEngineAC.audioInit(context) != OK) {
			return ERROR;
		}
		initialized = true;
		timer = new Timer("engine-qos", true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				tick();
			}
		}, QOS_PERIOD_MS, QOS_PERIOD_MS);
		return OK;
	}

	public static synchronized int terminate() {
		if (!initialized) {
			return ERROR;
		}
		for (EngineChannel c : audio.values()) {
			c.stop();
		}
		audio.clear();
		timer.cancel();
		initialized = false;
		playingFile = null;
		return AudioEngineAC.audioTerminate();
	}

	public static int setAudioManagementMode(EnumsAC.audioManagementMode mode) {
		return OK;
	}

	public static int setLogLevel(LogLevelParamsAC params) {
		return params.logLevel >= 0 && params.logLevel < EnumsAC.LogLevel.values().length ? OK : ERROR;
	}

	public static int setAnalogVolumeUIFlag(boolean flag) {
		return AudioEngineAC.setVolumeUIFlag(flag);
	}

	public static int SetTxNS(boolean enable, NSParamsAC params) {
		return OK;
	}

	public static int setEC(boolean enable, ECParamsAC params) {
		return OK;
	}

	public static int setTxAGC(boolean enable, AGCParamsAC params) {
		return OK;
	}

	public static int setEncryption(boolean enable) {
		return OK;
	}

	public static synchronized int setDigitalGain(boolean tx, int gain) {
		if (tx) {
			txGain = gain;
		} else {
			rxGain = gain;
		}
		return OK;
	}

	public static synchronized int getDigitalGain(boolean tx, Integer gain) {
		OutParam.set(gain, tx ? txGain : rxGain);
		return OK;
	}

	// --- channels ---

	public static synchronized int createAudioChannel(Integer channel) {
		return initialized ? create(audio, MAX_AUDIO_CHANNELS, channel) : ERROR;
	}

	public static synchronized int destroyAudioChannel(int channel) {
		EngineChannel c = audio.remove(channel);
		if (c == null) {
			return ERROR;
		}
		c.stop();
		return OK;
	}

	public static synchronized int startAudioChannel(int channel) {
		EngineChannel c = audio.get(channel);
		if (c == null || c.isStarted()) {
			return ERROR;
		}
		boolean first = startedCount() == 0;
		try {
			c.start();
		} catch (IOException e) {
			return ERROR;
		}
		c.reportedInactive = false;
		if (first) {
			AudioEngineAC.audioStart();
		}
		return OK;
	}

	public static synchronized int stopAudioChannel(int channel) {
		EngineChannel c = audio.get(channel);
		if (c == null || !c.isStarted()) {
			return ERROR;
		}
		c.stop();
		if (startedCount() == 0) {
			AudioEngineAC.audioStop();
		}
		return OK;
	}

	public static synchronized int setLocalAddress(int channel, AddressAC address) {
		EngineChannel c = audio.get(channel);
		if (c == null || c.isStarted()) {
			return ERROR;
		}
		address.copyTo(c.local);
		return OK;
	}

	public static synchronized int getLocalAddress(int channel, AddressAC address) {
		EngineChannel c = audio.get(channel);
		if (c == null) {
			return ERROR;
		}
		c.local.copyTo(address);
		if (address.getIPHost() == null) {
			try {
				address.setIPHost(InetAddress.getLocalHost().getHostAddress());
			} catch (IOException e) {
				address.setIPHost("127.0.0.1");
			}
		}
		return OK;
	}

	public static synchronized int setRemoteAddress(int channel, AddressAC address) {
		EngineChannel c = audio.get(channel);
		if (c == null || address.getIPHost() == null) {
			return ERROR;
		}
		address.copyTo(c.remote);
		return OK;
	}

	public static synchronized int setSendAudioCodec(int channel, CodecAC codec) {
		EngineChannel c = audio.get(channel);
		if (c == null || codec.getCodecMIME() == null) {
			return ERROR;
		}
		c.sendCodec = codec;
		return OK;
	}

	public static synchronized int setRecvAudioCodecList(int channel, CodecAC codec) {
		EngineChannel c = audio.get(channel);
		if (c == null || codec.getCodecMIME() == null) {
			return ERROR;
		}
		c.recvCodecs.add(codec);
		return OK;
	}

	public static synchronized int SetSILKConfig(int channel, SILKParamsAC params) {
		return audio.containsKey(channel) ? OK : ERROR;
	}

	public static synchronized int SetOPUSConfig(int channel, OPUSParamsAC params) {
		EngineChannel c = audio.get(channel);
		if (c == null || params.minPtime > params.maxPtime) {
			return ERROR;
		}
		c.opus = params;
		return OK;
	}

	public static synchronized int GetOPUSConfig(int channel, OPUSParamsAC params) {
		EngineChannel c = audio.get(channel);
		if (c == null) {
			return ERROR;
		}
		params.minPtime = c.opus.minPtime;
		params.maxPtime = c.opus.maxPtime;
		params.maxBandWidth = c.opus.maxBandWidth;
		params.cbr = c.opus.cbr;
		params.inbandFEC = c.opus.inbandFEC;
		return OK;
	}

	public static synchronized int setToneSendMode(int channel, EnumsAC.DtmfMode mode, int payloadType) {
		return audio.containsKey(channel) ? OK : ERROR;
	}

	public static synchronized int setToneFeedback(int channel, boolean enable) {
		return audio.containsKey(channel) ? OK : ERROR;
	}

	public static synchronized int setVad(int channel, boolean enable, VADParamsAC params) {
		return audio.containsKey(channel) ? OK : ERROR;
	}

	public static synchronized int setQoSStatus(int channel, boolean enable) {
		EngineChannel c = audio.get(channel);
		if (c == null) {
			return ERROR;
		}
		c.qos = enable;
		return OK;
	}

	public static synchronized int enableRTCP(int channel, int interval) {
		return audio.containsKey(channel) ? OK : ERROR;
	}

	public static synchronized int setCodecControl(int channel, EnumsAC.CodecControl control) {
		return audio.containsKey(channel) ? OK : ERROR;
	}

	public static synchronized int setUseIncomingRTP(int channel, boolean use) {
		return audio.containsKey(channel) ? OK : ERROR;
	}

	public static synchronized int muteAudio(int channel, boolean mute) {
		return audio.containsKey(channel) ? OK : ERROR;
	}

	public static synchronized int holdAudioChannel(int channel, EnumsAC.HoldMode mode) {
		EngineChannel c = audio.get(channel);
		if (c == null || !c.isStarted()) {
			return ERROR;
		}
		c.hold = mode.getValue();
		return OK;
	}

	public static synchronized int getHoldAudioChannelMode(int channel, Integer mode) {
		EngineChannel c = audio.get(channel);
		if (c == null) {
			return ERROR;
		}
		OutParam.set(mode, c.hold);
		return OK;
	}

	public static synchronized int setConference(int channel, boolean enable, ConferenceParamsAC params) {
		return audio.containsKey(channel) ? OK : ERROR;
	}

	public static synchronized int sendTone(int channel, int tone, int durationMs) {
		EngineChannel c = audio.get(channel);
		return c != null && c.isStarted() && tone >= 0 && tone <= 15 ? OK : ERROR;
	}

	public static synchronized int playTone(int channel, int tone) {
		return audio.containsKey(channel) && tone >= 0 && tone <= 15 ? OK : ERROR;
	}

	public static synchronized int getNetworkStatistics(int channel, NetworkStatisticsAC statistics) {
		EngineChannel c = audio.get(channel);
		if (c == null) {
			return ERROR;
		}
		c.fillStatistics(statistics);
		return OK;
	}

	// --- SRTP: a master key and salt of 30 bytes, as AES_CM_128 takes ---

	public static synchronized int SetTxSRTP(int channel, SRTPParamsAC params) {
		EngineChannel c = audio.get(channel);
		if (c == null || !validKey(params)) {
			return ERROR;
		}
		c.txSrtp = params;
		return OK;
	}

	public static synchronized int SetRxSRTP(int channel, SRTPParamsAC params) {
		EngineChannel c = audio.get(channel);
		if (c == null || !validKey(params)) {
			return ERROR;
		}
		c.rxSrtp = params;
		return OK;
	}

	public static synchronized int StopTxSRTP(int channel) {
		EngineChannel c = audio.get(channel);
		if (c == null || c.txSrtp == null) {
			return ERROR;
		}
		c.txSrtp = null;
		return OK;
	}

	public static synchronized int StopRxSRTP(int channel) {
		EngineChannel c = audio.get(channel);
		if (c == null || c.rxSrtp == null) {
			return ERROR;
		}
		c.rxSrtp = null;
		return OK;
	}

	private static boolean validKey(SRTPParamsAC params) {
		return params != null && params.key != null && params.key.length == 30
				&& (params.DigestSize == 4 || params.DigestSize == 10);
	}

	// --- volume, files ---

	public static synchronized int setVolumeTX(int volume) {
		volumeTx = volume;
		return OK;
	}

	public static synchronized int setVolumeRX(int volume) {
		volumeRx = volume;
		return OK;
	}

	public static synchronized int getVolumeTX(Integer volume) {
		OutParam.set(volume, volumeTx);
		return OK;
	}

	public static synchronized int getVolumeRX(Integer volume) {
		OutParam.set(volume, volumeRx);
		return OK;
	}

	public static synchronized int SetAnalogVolumeRX(int volume) {
		return initialized ? AudioEngineAC.setVolume(volume) : ERROR;
	}

	public static synchronized int GetAnalogVolumeRX(Integer volume) {
		if (!initialized) {
			return ERROR;
		}
		OutParam.set(volume, AudioEngineAC.getVolume());
		return OK;
	}

	public static synchronized int GetMaxAnalogVolumeRX(Integer volume) {
		if (!initialized) {
			return ERROR;
		}
		OutParam.set(volume, AudioEngineAC.getMaxVolume());
		return OK;
	}

	/** 0 lowers the volume a step, 1 raises it. */
	public static synchronized int SetRelativeVolumeRX(int direction) {
		if (!initialized || (direction != 0 && direction != 1)) {
			return ERROR;
		}
		return AudioEngineAC.setVolume(AudioEngineAC.getVolume() + (direction == 1 ? 1 : -1));
	}

	public static synchronized int playFile(String fileName, EnumsAC.FileType fileType, EnumsAC.MixOption mixOption,
			int loopCount) {
		if (!initialized || fileName == null || !new File(fileName).isFile()) {
			return ERROR;
		}
		playingFile = fileName;
		return OK;
	}

	public static synchronized int stopPlayFile() {
		playingFile = null;
		return OK;
	}

	public static synchronized int isFilePlaying(Boolean playing) {
		OutParam.set(playing, playingFile != null);
		return OK;
	}

	// --- device routes ---

	public static synchronized int setLoudspeaker(boolean enable) {
		return initialized ? AudioEngineAC.setLoudspeaker(enable) : ERROR;
	}

	public static synchronized int getLoudspeakerMode(Boolean on) {
		if (!initialized) {
			return ERROR;
		}
		OutParam.set(on, AudioEngineAC.isLoudspeaker());
		return OK;
	}

	public static synchronized int setAudioRoute(EnumsAC.audioRouteState route) {
		return initialized ? AudioEngineAC.setAudioRoute(route.ordinal()) : ERROR;
	}

	public static synchronized int getAudioRoute(Integer route) {
		if (!initialized) {
			return ERROR;
		}
		OutParam.set(route, AudioEngineAC.getAudioRoute());
		return OK;
	}

	// --- callbacks ---

	public static int registerAudioRouteChangeWrapperCallback(AudioRouteChangeWrapperCallbackAC callback) {
		AudioEngineAC.routeChangeCallback = callback;
		return OK;
	}

	public static int removeAudioRouteChangeWrapperCallback() {
		AudioEngineAC.routeChangeCallback = null;
		return OK;
	}

	/** The new callback is told at once whether Bluetooth is available. */
	public static int registerAudioRoutesWrapperCallback(AudioRoutesWrapperCallbackAC callback) {
		AudioEngineAC.routesCallback = callback;
		callback.AudioRoutesWrapperCallback(AudioEngineAC.bluetoothAvailable);
		return OK;
	}

	public static int removeAudioRoutesWrapperCallback() {
		AudioEngineAC.routesCallback = null;
		return OK;
	}

	public static synchronized int RegisterQoSReportWrapperCallback(QoSReportWrapperCallbackAC callback) {
		qosCallback = callback;
		return OK;
	}

	public static synchronized int RemoveQoSReportWrapperCrallback() {
		qosCallback = null;
		return OK;
	}

	public static synchronized int setChannelNotActiveCallback(int channel, RTPChannelNotActive callback) {
		EngineChannel c = audio.get(channel);
		if (c == null) {
			return ERROR;
		}
		c.notActiveCallback = callback;
		return OK;
	}

	private static void tick() {
		long now = System.currentTimeMillis();
		Map<Integer, EngineChannel> started = new TreeMap<>();
		QoSReportWrapperCallbackAC qos;
		synchronized (AcmveApi.class) {
			for (Map.Entry<Integer, EngineChannel> e : audio.entrySet()) {
				if (e.getValue().isStarted()) {
					started.put(e.getKey(), e.getValue());
				}
			}
			qos = qosCallback;
		}
		// callbacks run outside the engine's lock, as the engine's own threads call them
		for (Map.Entry<Integer, EngineChannel> e : started.entrySet()) {
			EngineChannel c = e.getValue();
			int score = c.takeScore();
			if (qos != null && c.qos && score >= 0) {
				qos.QoSReportWrapperCallback(e.getKey(), score);
			}
			boolean silent = c.hold == EnumsAC.HoldMode.HOLD_SND_AND_RCV.getValue()
					&& c.silentFor(now) >= RTP_TIMEOUT_MS;
			if (silent != c.reportedInactive && c.notActiveCallback != null) {
				c.reportedInactive = silent;
				c.notActiveCallback.channelNotActive(e.getKey(), silent);
			}
		}
	}

	private static int startedCount() {
		int n = 0;
		for (EngineChannel c : audio.values()) {
			if (c.isStarted()) {
				n++;
			}
		}
		return n;
	}

	private static int create(Map<Integer, EngineChannel> channels, int max, Integer channel) {
		if (channels.size() >= max) {
			return ERROR;
		}
		int id = 0;
		while (channels.containsKey(id)) {
			id++;
		}
		channels.put(id, new EngineChannel());
		OutParam.set(channel, id);
		return OK;
	}

	// --- video ---

	public static synchronized int initVideo(Context context) {
		videoInitialized = true;
		return OK;
	}

	public static synchronized int terminateVideo() {
		for (EngineChannel c : video.values()) {
			c.stop();
		}
		video.clear();
		videoInitialized = false;
		return OK;
	}

	public static synchronized int createVideoChannel(Integer channel) {
		return videoInitialized ? create(video, MAX_VIDEO_CHANNELS, channel) : ERROR;
	}

	public static synchronized int destroyVideoChannel(int channel) {
		EngineChannel c = video.remove(channel);
		if (c == null) {
			return ERROR;
		}
		c.stop();
		return OK;
	}

	public static synchronized int setVideoSendCodec(int channel, CodecAC codec) {
		EngineChannel c = video.get(channel);
		if (c == null) {
			return ERROR;
		}
		c.sendCodec = codec;
		return OK;
	}

	public static synchronized int setVideoRecvCodec(int channel, CodecAC codec) {
		EngineChannel c = video.get(channel);
		if (c == null) {
			return ERROR;
		}
		c.recvCodecs.add(codec);
		return OK;
	}

	public static synchronized int setVideoLocalAddress(int channel, AddressAC address) {
		EngineChannel c = video.get(channel);
		if (c == null || c.isStarted()) {
			return ERROR;
		}
		address.copyTo(c.local);
		return OK;
	}

	public static synchronized int setVideoRemoteAddress(int channel, AddressAC address) {
		EngineChannel c = video.get(channel);
		if (c == null || address.getIPHost() == null) {
			return ERROR;
		}
		address.copyTo(c.remote);
		return OK;
	}

	/** A video channel needs a codec to send or to receive with. */
	public static synchronized int startVideoChannel(int channel) {
		EngineChannel c = video.get(channel);
		if (c == null || c.isStarted() || (c.sendCodec == null && c.recvCodecs.isEmpty())) {
			return ERROR;
		}
		try {
			c.start();
		} catch (IOException e) {
			return ERROR;
		}
		return OK;
	}

	public static synchronized int stopVideoChannel(int channel) {
		EngineChannel c = video.get(channel);
		if (c == null || !c.isStarted()) {
			return ERROR;
		}
		c.stop();
		return OK;
	}

	public static synchronized int setVideoCaptureDevice(int channel, CaptureDeviceParamsAC params) {
		return video.containsKey(channel) ? OK : ERROR;
	}

	/** Renders the camera (local) or the far end into the view; a null view disconnects it. */
	public static synchronized int setVideoView(int channel, boolean local, Object view) {
		return video.containsKey(channel) ? OK : ERROR;
	}
}
