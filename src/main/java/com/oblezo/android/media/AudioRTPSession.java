/*
 * Runs one audio call leg on a separate audio engine service that is reached through
 * AudioEngineConnection.getService(). The three-argument start configures the codec from the
 * remote media description, starts an engine channel, and stores its id in the inherited channel
 * field; the four-argument start then applies SRTP keys to that channel. Every later control call
 * (mute, DTMF, conference, close) is sent to the service with that channel id. Static state is
 * shared by all sessions: the in-call audio flag and the UI QoS callback. close undoes start in
 * reverse order and puts the phone's audio settings back.
 */
package com.oblezo.android.media;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.RemoteException;

import com.oblezo.android.infra.AppContext;
import com.oblezo.android.media.service.IAudioEngineService;
import com.oblezo.android.media.service.IQosCallback;
import com.oblezo.android.media.service.MVSRTPParams;
import com.oblezo.android.media.service.OpusCodecConfiguration;
import com.oblezo.android.media.service.SilkCodecConfiguration;
import com.oblezo.android.pico.FeatureFlags;
import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.sdp.model.CryptoSuite;
import com.oblezo.sdp.model.FmtpParams;
import com.oblezo.sdp.model.MediaDescription;
import com.oblezo.log.LogUtils;

import java.util.List;

public class AudioRTPSession extends RTPSession {
	private static final String TAG = "RTP";
	/**
	 * True only after both SRTP key sets were accepted by the engine; close uses it to decide
	 * whether stopSrtp must run.
	 */
	private boolean isSrtp = false;
	
	/**
	 * Becomes true when start receives a local media description, and stays true after that; the
	 * one-argument sendDtmf uses it.
	 */
	private boolean useOutDtmf2833;
	
	/**
	 * Shared by all sessions, so the vibrate settings are saved once on entering a call and
	 * restored once on leaving it.
	 */
	public static boolean audioInCall = false;
	/**
	 * Holds at most one UI listener for all sessions; a new registration replaces the old one.
	 */
	static IQosCallback uiQosCallback = null;

	/**
	 * Registered with the engine for this session's channel after a successful start, and removed
	 * again in close.
	 */
	private IQosCallback channelQosCallback = new ChannelQosCallback(this);

	/**
	 * Ignores null and any object that is not an AudioRTPSession.
	 */
	public static void close(Object obj) {
		if (obj != null && obj instanceof AudioRTPSession)
			((AudioRTPSession) obj).close();
	}

	public static void registerChannelQualityOfServiceCallback(IQosCallback c) {
		uiQosCallback = c;
	}
	
	/**
	 * Returns the VAD flag: true unless the local fmtp contains "annexb=no"; if it does not, the
	 * remote fmtp is checked. For example, local "annexb=yes" with remote "annexb=no" gives false.
	 */
	private boolean setG729(final MediaDescription sdp) {
		boolean vad = true;
		// VAD is turned off when either fmtp disables annex B
		String annexbLocal = sdp.getLocalFmtp();

		if (annexbLocal != null
				&& annexbLocal.contains("annexb=no")) {
			vad = false;
		} else if ((annexbLocal = sdp.getRemoteFmtp()) != null
				&& annexbLocal.contains("annexb=no")) {
			vad = false;
		}
		return vad;
	}

	/**
	 * Edits the engine's Opus configuration from the remote fmtp and returns the VAD flag for
	 * startChannel.
	 */
	private boolean setOpus(IAudioEngineService s, final MediaDescription sdp)
			throws RemoteException {
		boolean vad = true;
        final String fmtp = sdp.getRemoteFmtp();
        FmtpParams p = new FmtpParams(fmtp);
        OpusCodecConfiguration c = s.getOpusCodecConfiguration(0);
        // Maps the peer's maximum playback rate to a bandwidth index, 0 to 4. For example, 16000
        // gives 2 and 48000 gives 4.
        if (p.maxPlaybackRate <= 8000) {
        	c.maxBandWidth = 0;
        } else if (p.maxPlaybackRate <= 12000) {
        	c.maxBandWidth = 1;
        } else if (p.maxPlaybackRate <= 16000) {
        	c.maxBandWidth = 2;
        } else if (p.maxPlaybackRate <= 24000) {
        	c.maxBandWidth = 3;
        } else {
        	c.maxBandWidth = 4;
        }

        // A value of -1 means the parameter was absent, so the engine's current value is kept.
        if (p.cbr != -1) c.cbr = p.cbr == 1;
        if (p.useInbandFec != -1) c.inbandFEC = p.useInbandFec == 1;
        // With no dtx parameter, VAD follows the in-band FEC flag; any dtx value turns VAD off.
        if (p.dtx == -1) vad = p.useInbandFec == 1;
        else vad = false;
        
        s.setOpusCodecConfiguration(c);
        s.setCodecControl(this.channel,
        		FeatureFlags.isResourceTrue(StringIds.CODEC_CONTROL));
        return vad;
	}
	
	/**
	 * Sends both peers' SRTP keys for the given channel to the engine. It returns early, with
	 * nothing applied, if either side lacks crypto or key parameters, if a suite is rejected, or
	 * if the service is gone.
	 */
	private void setSRTP(int channel, final MediaDescription sdp) {
		if (sdp == null || !sdp.hasCrypto()) {
			LogUtils.logDebug(TAG, "crypto is not set");
			return;
		}
		
		if (sdp.getLocalCrypto() == null || sdp.getLocalCrypto().getKeyParams() == null) {
			LogUtils.logDebug(TAG, "local crypto is not set");
			return;
		}
		
		if (sdp.getRemoteCrypto() == null || sdp.getRemoteCrypto().getKeyParams() == null) {
			LogUtils.logDebug(TAG, "remote crypto is not set");
			return;
		}
		
		byte[] localKey = sdp.getLocalCrypto().getKeyParams().getKey();
		byte[] remoteKay = sdp.getRemoteCrypto().getKeyParams().getKey();
		int digestSize = 0;
		CryptoSuite c = sdp.getLocalCrypto().getCryptoSuite();
		// The digest size is the authentication tag length in bytes: the 32-bit tag gives 4 and
		// the 80-bit tag gives 10. Any suite that is not listed leaves the size at 0.
		switch (c) {
		case UNKNOWN_SUITE:
			LogUtils.logError(TAG, "Unknown local SRTP encryption: UNKNOWN_SUITE ");
			return;
		case AES_CM_128_HMAC_SHA1_32:
			digestSize = 4;
			break;
		case AES_CM_128_HMAC_SHA1_80:
			digestSize = 10;
			break;
		case F8_128_HMAC_SHA1_80:
			LogUtils.logError(TAG, "Unknown local SRTP encryption: F8_128_HMAC_SHA1_80 ");
			return;
		default:
			break;
		}
		int digestSizeRemote = 0;
		c = sdp.getRemoteCrypto().getCryptoSuite();
		// This switch has no default case, so an unlisted remote suite also leaves the size at 0.
		switch (c) {
		case UNKNOWN_SUITE:
			LogUtils.logError(TAG, "Unknown remote SRTP encryption: UNKNOWN_SUITE ");
			return;
		case AES_CM_128_HMAC_SHA1_32:
			digestSizeRemote = 4;
			break;
		case AES_CM_128_HMAC_SHA1_80:
			digestSizeRemote = 10;
			break;
		case F8_128_HMAC_SHA1_80:
			LogUtils.logError(TAG, "Unknown remote SRTP encryption: F8_128_HMAC_SHA1_80 ");
			return;
		}

		sdp.getLocalCrypto().getKeyParams();
		sdp.getRemoteCrypto().getKeyParams();
		IAudioEngineService engineService = AudioEngineConnection.getService();
		if (engineService == null) {
			LogUtils.logWarn(TAG,
					"The Audio Engine Service is unavailable (crashed?!)");
			return;
		}

		MVSRTPParams srtpParams = new MVSRTPParams();

		final byte[] rawKey = localKey;

		// each key byte becomes one char holding its unsigned value
		char[] temp = new char[rawKey.length];
		for (int i = 0; i < rawKey.length; i++) {
			temp[i] = (char) (rawKey[i] & 0xff);
		}
		srtpParams.key = temp;

		srtpParams.DigestSize = digestSize;
		// RTCP authentication is enabled only when the tag is not the 4-byte one. A size of 0
		// therefore enables it too.
		if (digestSize == 4) {
			srtpParams.RTCPAuthentication = false;
		} else {
			srtpParams.RTCPAuthentication = true;
		}
		
		srtpParams.RTCPEncryption = true;
		srtpParams.RTPAuthentication = true;
		srtpParams.RTPEncryption = true;
		srtpParams.SSRTP = false;
		srtpParams.KeyDerivationRatePower = 0;

		LogUtils.logDebug("BBB", "remoteKey.length = "+remoteKay.length );
		temp = new char[remoteKay.length];
		for (int i = 0; i < remoteKay.length; i++) {
			temp[i] = (char) (remoteKay[i] & 0xff);
		}

		MVSRTPParams srtpRemoteParams = new MVSRTPParams();
		srtpRemoteParams.key = temp;
		srtpRemoteParams.DigestSize = digestSizeRemote;
		srtpRemoteParams.DigestSize = digestSizeRemote;
		if (digestSizeRemote == 4) {
			srtpRemoteParams.RTCPAuthentication = false;
		} else {
			srtpRemoteParams.RTCPAuthentication = true;
		}
		
		srtpRemoteParams.RTCPEncryption = true;
		srtpRemoteParams.RTPAuthentication = true;
		srtpRemoteParams.RTPEncryption = true;
		srtpRemoteParams.SSRTP = false;
		srtpRemoteParams.KeyDerivationRatePower = 0;
		LogUtils.logDebug("BBB", "local srtp in mbphonecommands: " + srtpParams.toString());
		LogUtils.logDebug("BBB", "remote srtp in mbphonecommands: " + srtpRemoteParams.toString());
		
		// Local parameters are applied before remote ones. If either call throws, isSrtp stays
		// unchanged.
		try {
			engineService.setLocalSRTP(channel, srtpParams);
			engineService.setRemoteSRTP(channel, srtpRemoteParams);
			this.isSrtp = true;
		} catch (RemoteException eClose) {
			LogUtils.logDebug(TAG,
					"Remote excetonp: service crashed?");
		}
	}

	
	/**
	 * Chooses the SILK encoder rate, FEC and bitrate from feature-flag resources. The 16 kHz set
	 * is used only when the remote sample rate is exactly 16000; any other rate uses the default
	 * set.
	 */
	private void setSilk(IAudioEngineService s, final MediaDescription sdp)
			throws RemoteException {
		SilkCodecConfiguration silkCodecConfig = new SilkCodecConfiguration();
		if (sdp.getSampleRate() == 16000) {
		    silkCodecConfig.EncoderInternalSamplingRate = FeatureFlags.getIntResource(StringIds.SILK_16K_ENCODER_SAMPLING_RATE);
		    silkCodecConfig.ForwardErrorCorrectionEnable = FeatureFlags.isResourceTrue(StringIds.SILK_16K_FEC_ENABLED);
		    silkCodecConfig.MaxAverageBitrate = FeatureFlags.getIntResource(StringIds.SILK_16K_MAX_AVERAGE_BITRATE);
		} else {
		    silkCodecConfig.EncoderInternalSamplingRate = FeatureFlags.getIntResource(StringIds.SILK_DEFAULT_ENCODER_SAMPLING_RATE);
		    silkCodecConfig.ForwardErrorCorrectionEnable = FeatureFlags.isResourceTrue(StringIds.SILK_DEFAULT_FEC_ENABLED);
		    silkCodecConfig.MaxAverageBitrate = FeatureFlags.getIntResource(StringIds.SILK_DEFAULT_MAX_AVERAGE_BITRATE);
		}

		s.setSilkCodecConfiguration(silkCodecConfig);
	    s.setCodecControl(this.channel,
	    		FeatureFlags.isResourceTrue(StringIds.CODEC_CONTROL));
	}

	/**
	 * isSrtp is cleared only when both stop calls succeed.
	 */
	private void stopSrtp() {
		IAudioEngineService engineService = AudioEngineConnection.getService();
		if (engineService == null) {
			LogUtils.logWarn(TAG,
					"The Audio Engine Service is unavailable (crashed?!)");
			return;
		}

		try {
			engineService.stopLocalSRTP(channel);
			engineService.stopRemoteSRTP(channel);
			this.isSrtp = false;
		} catch (RemoteException eClose) {
			LogUtils.logDebug(TAG,
					"Remote excetonp: service crashed?");
		}
	}

	/**
	 * Clears whatever callback is registered, whichever callback is passed in.
	 */
	public static void unregisterChannelQualityOfServiceCallback(IQosCallback c) {
		uiQosCallback = null;
	}

	/**
	 * Exceptions are caught and logged, so callers are never told when the call fails.
	 */
	public void addToConference() {
		try {
			LogUtils.logDebug(TAG, "addToConference");
			IAudioEngineService engineService = AudioEngineConnection
					.getService();
			if (engineService != null) {
				engineService.addToConference(channel);
			} else {
				LogUtils
						.logWarn(TAG,
								"The Audio Engine Service is unavailable (crashed?)");
			}
		} catch (Exception e) {
			LogUtils.logErrorException(TAG, "Could not use setVolume", e);
		}

	}
	
	/**
	 * Order matters: the QoS callback and SRTP are torn down while the channel id is still valid,
	 * and only then is the channel stopped.
	 */
	@Override
	public synchronized void close() {
		IAudioEngineService engineService = AudioEngineConnection.getService();
		if (engineService != null) {
			try {
				engineService.removeQoSReportCallback(channel);
			} catch (RemoteException eClose) {
				LogUtils.logDebug(TAG, "oops: " + eClose.getMessage());
			}
		}
		if (isSrtp) {
			stopSrtp();
		}
		try {

			// Setting the channel to -1 makes a second close skip stopChannel.
			if (engineService != null && this.channel != -1) {
				LogUtils.logDebug(TAG, "Calling stopChannel on " + this.channel);
				engineService.stopChannel(this.channel);
				this.channel = -1;
			} else {
				LogUtils
						.logWarn(TAG,
								"The Audio Engine Service is unavailable (crashed?)");
			}
		} catch (Exception e) {
			LogUtils.logErrorException(TAG, "stop channel failed", e);
			// The audio mode is restored even when stopping the channel throws.
			setAudioNormal();
			return;
		}
		setAudioNormal();

	}

	/**
	 * Returns "host:port" for the channel's local endpoint, or null when the service is missing or
	 * the remote call fails.
	 */
	public String getLocalAddress() {
		IAudioEngineService engineService = AudioEngineConnection.getService();
		if (engineService == null) {
			LogUtils.logWarn(TAG,
					"The Audio Engine Service is unavailable (crashed?!)");
			return null;
		}

		String address = null;
		int port = 0;
		try {
			address = engineService.getLocalHost(channel);
			port = engineService.getLocalPort(channel);
			address += ":" + port;
	
		} catch (RemoteException eClose) {
			return null;
		}

		return address;
	}

	/**
	 * RTPSession's constructor calls this before this class's field initializers run, so any code
	 * placed here would see channelQosCallback as null.
	 */
	@Override
	public void init() {

	}

	public void removeFromConference() {
		try {
			LogUtils.logDebug(TAG, "addToConference");
			IAudioEngineService engineService = AudioEngineConnection
					.getService();
			if (engineService != null) {
				engineService.removeFromConference(channel);
			} else {
				LogUtils
						.logWarn(TAG,
								"The Audio Engine Service is unavailable (crashed?)");
			}
		} catch (Exception e) {
			LogUtils.logErrorException(TAG, "Could not use setVolume", e);
		}

	}

	/**
	 * Uses RFC 2833 DTMF only if an earlier start was given a local media description.
	 */
	public void sendDtmf(int key) {
		sendDtmf(key, useOutDtmf2833);
	}
	
	@Override
	public void sendDtmf(int key, boolean use2833) {
		try {
			IAudioEngineService engineService = AudioEngineConnection
					.getService();
			if (engineService != null) {
				engineService.sendDtmf(this.channel, key, use2833);
			} else {
				LogUtils.logError(TAG, "Cannot send the DTMF. The Audio service is not running.");
			}
		} catch (Throwable t) {
			LogUtils.logErrorException(TAG, "Cannot send the DTMF!", t);
		}

	}
	/**
	 * Saves the ringer and notification vibrate settings to prefs, turns both off, and routes
	 * audio to the earpiece.
	 */
	public synchronized void setAudioInCall() {
		if (!audioInCall) {
			audioInCall = true;
			AudioManager am = (AudioManager) AppContext.getContext()
					.getSystemService(Context.AUDIO_SERVICE);
			int vibrateRingerType = am.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
			int vibrateNotificationType = am.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION);
			Prefs.setInt(
					PrefKey.LAST_VIBRATE_TYPE_RINGER_SETTINGS,
					vibrateRingerType);
			Prefs.setInt(
					PrefKey.LAST_VIBRATE_TYPE_NOTIFICATION_SETTINGS,
					vibrateNotificationType);
			am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
			am.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_OFF);
			am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			// Build.VERSION.SDK is a numeric string; the call mode is set only on API levels below
			// 5.
			if (Integer.parseInt(Build.VERSION.SDK) < 5) {
				am.setMode(AudioManager.MODE_IN_CALL);
			}
			am.setRouting(AudioManager.MODE_NORMAL,
					AudioManager.ROUTE_EARPIECE, AudioManager.ROUTE_ALL);
			am.setRouting(AudioManager.MODE_IN_CALL,
					AudioManager.ROUTE_EARPIECE, AudioManager.ROUTE_ALL);
		}
	}

	/**
	 * Despite the local variable names, the saved ringer value goes back to the ringer type and
	 * the saved notification value goes back to the notification type.
	 */
	public synchronized void setAudioNormal() {
		if (audioInCall) {
			audioInCall = false;
			AudioManager am = (AudioManager) AppContext.getContext()
					.getSystemService(Context.AUDIO_SERVICE);
			int vibrateNotificationType = Prefs.getInt(PrefKey.LAST_VIBRATE_TYPE_RINGER_SETTINGS);
			int vibrateRingerType = Prefs.getInt(PrefKey.LAST_VIBRATE_TYPE_NOTIFICATION_SETTINGS);
			am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, vibrateNotificationType);
			am.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, vibrateRingerType);
			if (Integer.parseInt(Build.VERSION.SDK) < 5) {
				am.setMode(AudioManager.MODE_NORMAL);
			}
		}

	}

	@Override
	public void setMute(boolean onOff) {
		try {
			LogUtils.logDebug(TAG, "setMute channel=" + this.channel
					+ " mute=" + onOff);
			IAudioEngineService engineService = AudioEngineConnection
					.getService();
			if (engineService != null) {
				engineService.setMute(this.channel, onOff);
			} else {
				LogUtils.logError(TAG, "Cannot mute/unmute. The Audio service is not running.");
			}
		} catch (Exception e) {
			LogUtils.logErrorException(TAG, "Could not set mute", e);
		}
	}

	/**
	 * The level is passed to the service without a channel id.
	 */
	public void setVolume(int level) {
		try {
			LogUtils.logDebug(TAG, "setVolume " + level);
			IAudioEngineService engineService = AudioEngineConnection
					.getService();
			if (engineService != null) {
				engineService.setVolume(level);
			} else {
				LogUtils
						.logWarn(TAG,
								"The Audio Engine Service is unavailable (crashed?)");
			}
		} catch (Exception e) {
			LogUtils.logErrorException(TAG, "Could not use setVolume", e);

		}
	}

	/**
	 * The mode and useSameIp arguments are not used. SRTP is applied only after the channel
	 * exists, because setSRTP needs the new channel id.
	 */
	@Override
	public void start(MediaDescription remote, MediaDescription local,
			DuplexMode mode, boolean useSameIp) {
		start(remote, local, null);
		if (remote.hasCrypto()) {
			setSRTP(this.channel, remote);
		}
	}

	/**
	 * Picks the codec, starts an engine channel, and hooks up QoS reporting for it. On any failure
	 * the method returns and leaves the channel at -1, or unchanged if the codec index lookup
	 * fails.
	 */
	public synchronized void start(MediaDescription remote, MediaDescription local, List mediaAttr) {

		String codecName = null;
		boolean vad = false;
		int codecid = 0;
		// A non-null local description replaces this default with its own payload type.
		int dtmfPayload = 101; // default DTMF payload type

		if(local != null){
			this.useOutDtmf2833 = true;
			dtmfPayload = local.getPayloadType();  
		}
		
		codecName = remote.getCodecName();
		try {
			// An unknown codec name ends the call before any engine state is touched.
			codecid = AudioEngine.getCodecIndex(codecName);
		} catch (Exception e) {
			LogUtils.logErrorException(TAG,
					"Could not get codex index for " + codecName, e);
			return;
		}
		IAudioEngineService engineService = null;
		try {
			engineService = AudioEngineConnection.getService();
			if (engineService == null) {
				LogUtils.logWarn(TAG,
						"The Audio Engine Service is unavailable (crashed?!)");
			}
			if (engineService != null) {

				// Matching uses substrings, so a name such as "OPUS/48000" still selects the Opus
				// setup. Other codecs keep VAD false.
				if (codecName.contains("G729")) {
					vad = setG729(remote);
					LogUtils.logDebug(TAG, "Setting VAD to " + vad + "  with G729");
				} else if (codecName.contains("SILK")) {
					setSilk(engineService, remote);
				} else if (codecName.contains("OPUS")) {
					vad = setOpus(engineService, remote);
					LogUtils.logDebug(TAG, "Setting VAD to " + vad + "  with OPUS");
				}

				LogUtils.logDebug(TAG, "Mic gain = "
						+ engineService.getDigitalGain(true));
				engineService.setDigitalGain(true, FeatureFlags.getIntResource(StringIds.MIC_DIGITAL_GAIN));
				LogUtils.logDebug(TAG,
						"--->>> Calling startChannel with " + remote.toString());
				this.channel = engineService.startChannel(remote.getHost(), remote.getPort(),
						remote.getLocalPort(), codecid, remote.getPayloadType(), this.useOutDtmf2833,
						dtmfPayload, remote.getPtime(), vad);
				// A new channel starts without SRTP; the four-argument start sets it afterwards.
				this.isSrtp = false;

				LogUtils.logDebug(TAG, "--->>> Channel " + this.channel + " started");
			}

			// on failure stop both channels and retry once
			if (this.channel == -1 && engineService != null) {
				LogUtils.logError(TAG,
						"startChannel returned -1, close channel and retry");
				// Stops both channel slots, 0 and 1, before retrying once with the same arguments.
				engineService.stopChannel(0);
				engineService.stopChannel(1);
				this.channel = engineService.startChannel(remote.getHost(), remote.getPort(),
						remote.getLocalPort(), codecid, remote.getPayloadType(), this.useOutDtmf2833,
						dtmfPayload, remote.getPtime(), vad);
			}
		} catch (Exception e) {
			LogUtils.logErrorException(TAG, "cannot start channel", e);
			this.channel = -1;
			return;
		}
		if (channel == -1) {
			LogUtils.logError(TAG, "start channel failed");
			return;
		}
		
		// The service is fetched again because the connection may have dropped during startup.
		engineService = AudioEngineConnection.getService();
		if (engineService != null) {
			try {
				engineService.registerQoSReportCallback(channelQosCallback,
						channel);
				// Failures here are only logged; the channel stays started without QoS reporting.
				engineService.setChannelNotActive(channel, AudioEngineConnection.channelNotActiveRelay);
			} catch (RemoteException e) {
				LogUtils.logDebug(TAG, "oops: " + e.getMessage());
			}
		}
	}

}
