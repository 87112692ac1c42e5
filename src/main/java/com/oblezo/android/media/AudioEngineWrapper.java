/*
 * Drives the native audio engine through static methods, turning the engine's integer result codes
 * into AudioEngineACException through checkResult. It keeps AudioChannelManager and
 * CustomSocketManager in step with the engine. Many methods take the shared lock so that engine
 * calls from different threads run one at a time. initEngine runs first. A channel then comes from
 * createChannel or startAudioSession and is released by stopAudioChannel and destroyAudioChannel.
 * openAudioChannel reads the static SILK and OPUS settings, the SILK narrowband payload type and
 * the TOS value, so these should be set before a session starts.
 */
package com.oblezo.android.media;

import android.content.Context;

import com.ixlator.android.media.AudioEngineAC;
import com.ixlator.android.media.ConferenceParamsAC;
import com.ixlator.android.media.ECParamsAC;
import com.ixlator.android.media.VADParamsAC;
import com.ixlator.android.media.auxiliary.AcmveApi;
import com.ixlator.android.media.auxiliary.AddressAC;
import com.ixlator.android.media.auxiliary.AudioRouteChangeWrapperCallbackAC;
import com.ixlator.android.media.auxiliary.AudioRoutesWrapperCallbackAC;
import com.ixlator.android.media.auxiliary.CodecAC;
import com.ixlator.android.media.auxiliary.EnumsAC;
import com.ixlator.android.media.auxiliary.LogLevelParamsAC;
import com.ixlator.android.media.auxiliary.NSParamsAC;
import com.ixlator.android.media.auxiliary.NetworkStatisticsAC;
import com.ixlator.android.media.auxiliary.OPUSParamsAC;
import com.ixlator.android.media.auxiliary.QoSReportWrapperCallbackAC;
import com.ixlator.android.media.auxiliary.SILKParamsAC;
import com.ixlator.android.media.auxiliary.SRTPParamsAC;
import com.oblezo.android.media.customsocket.CustomSocketInfo;
import com.oblezo.android.media.customsocket.CustomSocketManager;
import com.oblezo.log.LogUtils;

/**
 * Wraps the IxlaTor audio engine API (AcmveApi).
 */
final class AudioEngineWrapper {

    /**
     * Type-of-service value written into both the local and the remote address by
     * openAudioChannel. It is cast to byte there, so a value of 184 is sent as -72. It only
     * affects channels opened after setTos changes it.
     */
    private static int tos = 0;

	/**
	 * Payload type that selects SILK_NB; any other SILK payload type selects SILK_WB. At -1 it
	 * matches no RTP payload type, so SILK is treated as wideband until setSilkNbPayloadType runs.
	 */
	private static int silkNbPayloadType = -1;
	private static int defaultPt = -1;
	/**
	 * Non-null by default. If a caller passes null to the setter, openAudioChannel logs an error
	 * and leaves the SILK send codec unset.
	 */
	private static SILKParamsAC silkConfig = new SILKParamsAC();
	private static OPUSParamsAC opusConfig = new OPUSParamsAC();

	/**
	 * Static monitor shared by every channel, so the engine sees one locked call at a time.
	 */
	private static Object lock = new Object();

	/**
	 * Allocates an engine channel, registers it with AudioChannelManager and turns off local tone
	 * feedback. The value returned is the one held by the Integer given to createAudioChannel.
	 */
	public static int createChannel() throws AudioEngineACException {
		Integer channel = new Integer(-1);
		int result = AcmveApi.createAudioChannel(channel);
		checkResult(result);
		// Registration happens only after checkResult passes, so a failed creation is never
		// tracked.
		AudioChannelManager.addAudioChannel(channel.intValue());

		 // Disable local tone playback.
		AcmveApi.setToneFeedback(channel.intValue(), false);
		return channel;
	}

	public static int getNetworkStatistics(int channel,
			NetworkStatisticsAC statistics) {
		synchronized (lock) {
			return AcmveApi.getNetworkStatistics(channel, statistics);
		}
	}

	public static int setRxSrtp(int channel, SRTPParamsAC params) {
		int result = AcmveApi.SetRxSRTP(channel, params);
		LogUtils.logDebug("BBB","SetRxSRTP result = " + result);
		return result;
	}

	public static int registerAudioRouteChangeCallback(
			AudioRouteChangeWrapperCallbackAC callback) {
		int result = AcmveApi.registerAudioRouteChangeWrapperCallback(callback);
		LogUtils.logDebug("BBB","registerAudioRouteChangeWrapperCallback result = " + result);
		return result;
	}

	public static int registerAudioRoutesCallback(
			AudioRoutesWrapperCallbackAC callback) {
		int result = AcmveApi.registerAudioRoutesWrapperCallback(callback);
		LogUtils.logDebug("BBB","registerAudioRoutesCallback result = " + result);
		return result;
	}

	public static int registerQoSReportCallback(
			QoSReportWrapperCallbackAC callback) {
		synchronized (lock) {
			return AcmveApi.RegisterQoSReportWrapperCallback(callback);
		}
	}

	public static int startAudioSession(String remoteHost, int rtpInPort,
			int rtpOutPort, int acCodec,
			short payloadType, boolean useOutOfBandDtmf,
			int outOfBandDtmfPayloadType, short ptime, boolean enableVad)
			throws AudioEngineACException {
		return openAudioChannel(remoteHost, rtpInPort, rtpOutPort,
				acCodec, payloadType, useOutOfBandDtmf,
				outOfBandDtmfPayloadType, ptime, enableVad);
	}

	public static int setVolume(boolean isTransmit, int volume)
			throws AudioEngineACException {
		synchronized (lock) {
			int result = 0;
			if (isTransmit) {
				result = AcmveApi.setVolumeTX(volume);
			} else {
				result = AcmveApi.setVolumeRX(volume);
			}
			checkResult(result);
			return result;
		}
	}

	/**
	 * Maps android.util.Log priorities to the engine's log-level ordinals. Any other value, such
	 * as 0, falls back to DEBUG.
	 */
	public static void setLogLevel(int logLevelEnum) {
		LogLevelParamsAC params = new LogLevelParamsAC();
		switch (logLevelEnum) {
		case android.util.Log.VERBOSE:
			params.logLevel = EnumsAC.LogLevel.AC_LOG_LEVEL_VERBOSE.ordinal();
			break;
		case android.util.Log.DEBUG:
			params.logLevel = EnumsAC.LogLevel.AC_LOG_LEVEL_DEBUG.ordinal();
			break;
		case android.util.Log.INFO:
			params.logLevel = EnumsAC.LogLevel.AC_LOG_LEVEL_INFO.ordinal();
			break;
		case android.util.Log.WARN:
			params.logLevel = EnumsAC.LogLevel.AC_LOG_LEVEL_WARN.ordinal();
			break;
		case android.util.Log.ERROR:
			params.logLevel = EnumsAC.LogLevel.AC_LOG_LEVEL_ERROR.ordinal();
			break;
		case android.util.Log.ASSERT:
			params.logLevel = EnumsAC.LogLevel.AC_LOG_LEVEL_ASSERT.ordinal();
			break;

		default:
			params.logLevel = EnumsAC.LogLevel.AC_LOG_LEVEL_DEBUG.ordinal();
			break;
		}

		AcmveApi.setLogLevel(params);
	}

	public static void sendDtmfTone(int channel, int tone)
			throws AudioEngineACException {
		int result = 0;
		synchronized (lock) {
			result = AcmveApi.sendTone(channel, tone, 100);
			checkResult(result);
		}
	}

	/**
	 * Installs one receive codec for a channel. The result of setRecvAudioCodecList is not
	 * checked.
	 */
	public static void addRecvCodec(int audioChannel, String defaultCodecMime, int incomingPayloadType) {
		LogUtils.logDebug("MV2AC", "Adding codec to AC: " + defaultCodecMime + " , " + incomingPayloadType);
		CodecAC recvCodec = new CodecAC();
		String codecMIME = defaultCodecMime;

		// Only SILK is renamed. For example, with silkNbPayloadType 103, payload type 103 gives
		// SILK_NB and 104 gives SILK_WB. Any other MIME, including null, passes through unchanged.
		if(defaultCodecMime != null && defaultCodecMime.equals("SILK")){
			if (incomingPayloadType == silkNbPayloadType) {
				codecMIME = "SILK_NB";
			} else {
				codecMIME = "SILK_WB";
			}
		}
		recvCodec.setCodecMIME(codecMIME);
		recvCodec.setCodecPt(incomingPayloadType);

		AcmveApi.setRecvAudioCodecList(audioChannel, recvCodec);
	}

	public static void muteAudio(int channel, boolean mute)
			throws AudioEngineACException {
		synchronized (lock) {
			checkResult(AcmveApi.muteAudio(channel, mute));
		}
	}

	public static void initEngine(Context applicationContext)
			throws AudioEngineACException {
		synchronized (lock) {
			// Clears channel tracking before init, so entries left from an earlier engine run do
			// not count as allocated.
			AudioChannelManager.reset();
			int result = AcmveApi.init(applicationContext);
			checkResult(result);
			// Each step after init runs only if the one before it succeeded. A failure throws and
			// leaves the later settings, such as noise suppression at level 2, unapplied.
			result = AcmveApi
					.setAudioManagementMode(EnumsAC.audioManagementMode.VE_AUDIO_MASTER);
			checkResult(result);
			AudioEngineAC.setGainControl(0);
			checkResult(result);

			checkResult(AcmveApi.setAnalogVolumeUIFlag(true));

			NSParamsAC nsParams = new NSParamsAC();
			nsParams.NsLevel = 2;
			checkResult(AcmveApi.SetTxNS(true, nsParams));
		}
	}

	public static void setOpusConfig(OPUSParamsAC opusConfig) {
		AudioEngineWrapper.opusConfig = opusConfig;
	}

	public static void setSilkConfig(SILKParamsAC silkConfig) {
		AudioEngineWrapper.silkConfig = silkConfig;
	}

	public static void playFile(String fileName, EnumsAC.FileType fileType,
			EnumsAC.MixOption mixOption, int loopCount) throws AudioEngineACException {
		synchronized (lock) {
			checkResult(AcmveApi.playFile(fileName, fileType, mixOption,
					loopCount));
		}
	}

	public static void setEchoCancellation(boolean enable) {
		synchronized (lock) {
			AcmveApi.setEC(enable, new ECParamsAC());
		}
	}

	public static void setTxAgc(boolean enable, AudioEngine.Scope scope)
			throws AudioEngineACException {
		synchronized (lock) {
			int result = 0;
			// Only the MIC scope calls the engine. For any other scope result stays 0, so the
			// method returns without doing anything.
			if (scope == AudioEngine.Scope.MIC) {
				result = AcmveApi.setTxAGC(enable, null);
			}
			checkResult(result);
		}
	}

	public static int setTxSrtp(int channel, SRTPParamsAC params) {
		int result = AcmveApi.SetTxSRTP(channel, params);
		LogUtils.logDebug("BBB","SetTxSRTP result = " + result);
		return result;
	}

	/**
	 * Sets up and starts a fully configured channel: codec, addresses, DTMF mode and VAD. It
	 * returns the channel id, or throws.
	 */
	private static int openAudioChannel(String remoteHost, int rtpInPort,
			int rtpOutPort,
			int acCodec, short payloadType, boolean useOutOfBandDtmf,
			int outOfBandDtmfPayloadType, short ptime, boolean enableVad)
			throws AudioEngineACException {
		synchronized (lock) {
			int audioChannel = AudioChannelManager.getFreeChannel();
			// When no channel is free it throws before any custom socket is started, so there is
			// nothing to clean up.
			if (audioChannel == -1) {
				LogUtils.logError("MV2AC",
						"There are no free audiochannels available");
				throw new AudioEngineACException(-1);
			}

			// The custom socket starts before engine setup. The catch below stops it again if any
			// later checked step throws AudioEngineACException, and then rethrows the exception.
			CustomSocketInfo customSi = CustomSocketManager.startChannel(audioChannel, remoteHost, rtpInPort, rtpOutPort, false, true);
			try {
			LogUtils.logDebug("MV2AC", "Starting channel " + audioChannel);

			String acCodecMime = AudioEngine.getMime(acCodec);
			CodecAC codec = new CodecAC();
			// The send codec is left unset when its configuration is missing
			boolean configMissing = false;
			// A null MIME is only logged. configMissing stays false, but the null MIME still skips
			// the send codec below.
			if (acCodecMime == null) {
				LogUtils.logError("MV2AC", "mime for codec pt " + payloadType
						+ " is not set!!!");
			} else if (acCodecMime.equals("SILK")) {
				if (silkConfig == null) {
					LogUtils.logError("MV2AC",
							"Silk codec configuration not set!!!");
					configMissing = true;
				} else {
					// Same narrowband/wideband choice as addRecvCodec. The shared silkConfig is
					// applied to this channel in both branches.
					if (payloadType == silkNbPayloadType) {
						acCodecMime = "SILK_NB";
						checkResult(AcmveApi.SetSILKConfig(audioChannel,
								silkConfig));
					} else {
						acCodecMime = "SILK_WB";
						checkResult(AcmveApi.SetSILKConfig(audioChannel,
								silkConfig));
					}
				}
			} else if (acCodecMime.equals("ILBC")) {
				// A ptime of 20 gives iLBC20; any other value, such as 30 or 10, gives iLBC30.
				if (ptime == 20) {
					acCodecMime = "iLBC20";
				} else {
					acCodecMime = "iLBC30";
				}
			} else if (acCodecMime.equals("OPUS")) {
				if (opusConfig == null) {
					LogUtils.logError("MV2AC",
							"OPUS codec configuration not set!!!");
					configMissing = true;
				} else {
					// A ptime outside 10, 20, 40 and 60 becomes 20, and so does one outside the
					// configured minPtime to maxPtime range. For example, 30 becomes 20, and 60
					// with maxPtime 40 also becomes 20. The second reset is not checked against
					// the range again.
					if (ptime != 10 && ptime != 20 && ptime != 40 && ptime != 60) {
						ptime = 20;
					}
					if (ptime < opusConfig.minPtime
							|| ptime > opusConfig.maxPtime) {
						ptime = 20;
					}

					checkResult(AcmveApi.SetOPUSConfig(audioChannel,
							opusConfig));
				}
			}

			// The send codec is set only when the MIME is known and its configuration exists;
			// otherwise no send codec is set here.
			if (acCodecMime != null && !configMissing) {
				codec.setCodecMIME(acCodecMime);
				codec.setCodecPt(payloadType);
				codec.setPtime(ptime);
				checkResult(AcmveApi.setSendAudioCodec(audioChannel, codec));
			}

			/*
			 * use the custom socket's engine ports instead when a custom socket is in use
			 */
			String addressHost = remoteHost;
			int rtpPort = rtpInPort;
			int rtcpPort = rtpOutPort;
			if(customSi != null) {
				rtcpPort = customSi.engineReceivePort;
				rtpPort = customSi.engineSendPort;
				addressHost = "127.0.0.1";
			}
			AddressAC address = new AddressAC();
			// RTCP always sits one above RTP; for example, 40000 gives RTCP 40001. No host is set
			// on the local address.
			address.setRTPPort(rtcpPort);
			address.setRTCPPort(rtcpPort + 1);
			address.setTos((byte)tos);
			checkResult(AcmveApi.setLocalAddress(audioChannel, address));

			address = new AddressAC();
			address.setIPHost(addressHost);
			address.setRTPPort(rtpPort);
			address.setRTCPPort(rtpPort + 1);
			address.setTos((byte)tos);

			checkResult(AcmveApi.setRemoteAddress(audioChannel, address));

			// When useOutOfBandDtmf is false the payload type is still passed along with INBAND
			// mode.
			EnumsAC.DtmfMode dtmfMode = useOutOfBandDtmf ? EnumsAC.DtmfMode.OUTOFBAND
					: EnumsAC.DtmfMode.INBAND;
			LogUtils.logDebug("MV2AC", "setToneSendMode, Dtmf mode: " + dtmfMode);
			checkResult(AcmveApi.setToneSendMode(audioChannel, dtmfMode,
					outOfBandDtmfPayloadType));

			checkResult(AcmveApi.setVad(audioChannel, enableVad,
					new VADParamsAC()));


			// The engine starts the channel before AudioChannelManager marks it started, so a
			// failed start is never marked. QoS is enabled after that, and its result is not
			// checked.
			checkResult(AcmveApi.startAudioChannel(audioChannel));
			AudioChannelManager.startChannel(audioChannel);

			AcmveApi.setQoSStatus(audioChannel, true);

			return audioChannel;
			} catch (AudioEngineACException e) {
				CustomSocketManager.stopChannel(audioChannel);
				throw e;
			}
		}
	}

	public static void shutdownEngine() throws AudioEngineACException {
		synchronized (lock) {
			checkResult(AcmveApi.terminate());
		}
	}

	public static void setSilkNbPayloadType(int silkNbPayloadType) {
		AudioEngineWrapper.silkNbPayloadType = silkNbPayloadType;
	}

	public static void playTone(int channel, int tone)
			throws AudioEngineACException {
		synchronized (lock) {
			checkResult(AcmveApi.playTone(channel, tone));
		}
	}

	public static void setVad(int channel, boolean enable)
			throws AudioEngineACException {
		synchronized (lock) {
			checkResult(AcmveApi.setVad(channel, enable, new VADParamsAC()));
		}
	}

	public static void setLoudspeaker(boolean enable)
			throws AudioEngineACException {
		synchronized (lock) {
			checkResult(AcmveApi.setLoudspeaker(enable));
		}
	}

	/**
	 * Passing false resets the value to 0 whatever TOSvalue holds.
	 */
	public static void setTos(boolean setTOS, int TOSvalue) {
		if (setTOS) {
			tos = TOSvalue;
		} else
			tos = 0;
	}

	public static int enableRtcp(int audioChannel, int rtcpInterval) {
		synchronized (lock) {
			return AcmveApi.enableRTCP(audioChannel, rtcpInterval);
		}
	}

	/**
	 * Returns the value left in the Integer holder after the TX or RX getter succeeds.
	 */
	public static int getVolume(boolean isTransmit)
			throws AudioEngineACException {
		Integer volume = new Integer(0);
		synchronized (lock) {
			int result = 0;
			if (isTransmit) {
				result = AcmveApi.getVolumeTX(volume);
			} else {
				result = AcmveApi.getVolumeRX(volume);
			}
			checkResult(result);
		}
		return volume;
	}

	public static void stopPlayFile() throws AudioEngineACException {
		synchronized (lock) {
			checkResult(AcmveApi.stopPlayFile());
		}
	}

	public static void setDefaultPt(int defaultPt) {
		AudioEngineWrapper.defaultPt = defaultPt;
	}

	public static void holdChannel(int channel, boolean flag)
			throws AudioEngineACException {
		synchronized (lock) {
			// A true flag requests HOLD_INACTIVE; false requests HOLD_SND_AND_RCV.
			int result = flag ? AcmveApi.holdAudioChannel(channel,
					EnumsAC.HoldMode.HOLD_INACTIVE)
					: AcmveApi.holdAudioChannel(channel,
							EnumsAC.HoldMode.HOLD_SND_AND_RCV);
			checkResult(result);
		}
	}

	public static int setCodecControl(int channel, boolean isAutomatic) {
		EnumsAC.CodecControl codecControlMode = isAutomatic ? EnumsAC.CodecControl.CODEC_CONTROL_AUTO
				: EnumsAC.CodecControl.CODEC_CONTROL_MANUAL;
		return AcmveApi.setCodecControl(channel, codecControlMode);
	}

	public static void noOp() {
	}

	public static void destroyAudioChannel(int audioChannel)
			throws AudioEngineACException {
		synchronized (lock) {
			// The channel is removed from AudioChannelManager only after the engine destroys it.
			// On failure it stays tracked.
			int result = AcmveApi.destroyAudioChannel(audioChannel);
			checkResult(result);

			AudioChannelManager.removeChannel(audioChannel);
		}
	}

	public static int getMaxAnalogVolume() throws AudioEngineACException {
		Integer maxVolume = new Integer(-1);
		int result = AcmveApi.GetMaxAnalogVolumeRX(maxVolume);
		checkResult(result);

		return maxVolume;
	}

	public static void stopAudioChannel(int audioChannel)
			throws AudioEngineACException {
		synchronized (lock) {
			// The custom socket and the channel tracking are released only after the engine stop
			// succeeds. A failed stop leaves both in place.
			int result = AcmveApi.stopAudioChannel(audioChannel);

			checkResult(result);

			AudioChannelManager.stopChannel(audioChannel);
			CustomSocketManager.stopChannel(audioChannel);
		}
	}

	/**
	 * Always 0, independent of any allocated channel.
	 */
	public static int getDefaultChannel() {
		return 0;
	}

	public static void setAnalogVolumeRx(int volume)
			throws AudioEngineACException {
		synchronized (lock) {
			checkResult(AcmveApi
					.SetAnalogVolumeRX(volume));
		}
	}

	/**
	 * Steps the RX analog volume by one: 0 steps down and 1 steps up. At either end of the range
	 * it returns without calling the engine. For example, a current volume of 0 with direction 0
	 * does nothing. Any other direction value goes straight to SetRelativeVolumeRX.
	 */
	public static void adjustVolume(int direction)
			throws AudioEngineACException { // volume: 0 -down;1-up

		synchronized (lock) {
			// getAnalogVolumeRx takes the same lock again. Java monitors are reentrant, so the
			// nested call does not block.
			int currentVolume = getAnalogVolumeRx();
			if (direction == 0 && currentVolume <= 0) {
				return;
			} else if (direction == 1
					&& currentVolume >= AudioEngineWrapper.getMaxAnalogVolume()) {
				return;
			}
			checkResult(AcmveApi
					.SetRelativeVolumeRX(direction));
		}
	}

	public static boolean isLoudspeakerOn() throws AudioEngineACException {
		synchronized (lock) {
			Boolean on = new Boolean(false);
			checkResult(AcmveApi
					.getLoudspeakerMode(on));
			return on;
		}
	}

	public static int removeQoSReportCallback() {
		synchronized (lock) {
			return AcmveApi.RemoveQoSReportWrapperCrallback();
		}
	}

	public static boolean isHoldSendAndReceive(int audioChannel)
			throws AudioEngineACException {
		synchronized (lock) {
			boolean isHoldSendAndReceive = false;

			Integer holdMode = new Integer(0);

			checkResult(AcmveApi
					.getHoldAudioChannelMode(audioChannel, holdMode));

			// The Integer holder is unboxed and compared with the engine's value for
			// HOLD_SND_AND_RCV.
			isHoldSendAndReceive = (holdMode == EnumsAC.HoldMode.HOLD_SND_AND_RCV
					.getValue());
			return isHoldSendAndReceive;
		}
	}

	public static int removeAudioRoutesCallback() {
		int result = AcmveApi.removeAudioRoutesWrapperCallback();
		LogUtils.logDebug("BBB","unregisterAudioRoutesCallback result = " + result);
		return result;
	}

	public static String getLocalIp(int audioChannel)
			throws AudioEngineACException {
		synchronized (lock) {
			String localIp = null;
			AddressAC address = new AddressAC();
			checkResult(AcmveApi
					.getLocalAddress(audioChannel, address));
			localIp = address.getIPHost();

			return localIp;
		}
	}

	public static int removeAudioRouteChangeCallback() {
		int result = AcmveApi.removeAudioRouteChangeWrapperCallback();
		LogUtils.logDebug("BBB","unregisterAudioRouteChangeWrapperCallback result = "+ result);
		return result;
	}

	public static int getLocalRtpPort(int audioChannel)
			throws AudioEngineACException {
		int rtpPort = -1;
		synchronized (lock) {
			AddressAC address = new AddressAC();
			checkResult(AcmveApi
					.getLocalAddress(audioChannel, address));
			rtpPort = address.getRTPPort();

		}
		return rtpPort;
	}

	public static int getAudioRoute() {
		Integer route = new Integer(-1);
		// The result code is only logged. The route returned is the holder's value, which stays -1
		// if it was not filled.
		int result = AcmveApi.getAudioRoute(route);
		LogUtils.logDebug("BBB","getCurrentAudioRoute result = " + result + " , route = " + route);
		return route.intValue();
	}

	public static void enableConference(int audioChannel) {
		AcmveApi.setConference(audioChannel, true, new ConferenceParamsAC());
	}

	static int getAnalogVolumeRx() throws AudioEngineACException {
		synchronized (lock) {
			Integer volume = new Integer(0);
			checkResult(AcmveApi
					.GetAnalogVolumeRX(volume));
			return volume;
		}
	}

	public static void disableConference(int audioChannel) {
		AcmveApi.setConference(audioChannel, false, new ConferenceParamsAC());
	}

	public static int stopTxSrtp(int audioChannel) {
		int result = AcmveApi.StopTxSRTP(audioChannel);
		LogUtils.logDebug("BBB","StopTxSRTP result = " + result);
		return result;
	}

	public static int stopRxSrtp(int audioChannel) {
		int result = AcmveApi.StopRxSRTP(audioChannel);
		LogUtils.logDebug("BBB","StopRxSRTP result = " + result);
		return result;
	}

	public static int setAudioRoute(int route) {
		EnumsAC.audioRouteState Route;
		// 0 means receiver, 1 means speaker and 2 means Bluetooth. Any other value falls back to
		// the receiver.
		switch (route) {
		case 0:
			Route = EnumsAC.audioRouteState.AUDIO_ROUTE_RECEIVER;
			break;
		case 1:
			Route = EnumsAC.audioRouteState.AUDIO_ROUTE_SPEAKER;
			break;
		case 2:
			Route = EnumsAC.audioRouteState.AUDIO_ROUTE_BT;
			break;
		default:
			Route = EnumsAC.audioRouteState.AUDIO_ROUTE_RECEIVER;
			break;
		}
		int result = AcmveApi.setAudioRoute(Route);
		LogUtils.logDebug("BBB","setAudioRoute result = " + result + " , route = "+ route);
		return result;
	}

	/**
	 * Reads this channel's OPUS settings from the engine into a new object; the static opusConfig
	 * is neither read nor changed.
	 */
	public static OPUSParamsAC getOpusConfig(int audioChannel)
			throws AudioEngineACException {
		OPUSParamsAC opusParams = new OPUSParamsAC();
		checkResult(AcmveApi.GetOPUSConfig(audioChannel, opusParams));

		return opusParams;
	}

	/**
	 * Throws an AudioEngineACException when the engine returned a non-zero result code.
	 * 
	 * @param result
	 */
	private static void checkResult(int result)
			throws AudioEngineACException {
		if (result != 0) {
			LogUtils.logError("MV2AC", "Got error code " + result
					+ " from call to AC Audio Engine");
			throw new AudioEngineACException(result);
		}
	}

}
