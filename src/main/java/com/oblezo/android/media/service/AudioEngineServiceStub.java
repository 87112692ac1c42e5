/*
 * Implements the service side of the audio engine's binder interface by passing each call to the
 * static AudioEngine methods and returning their results unchanged. Most methods are plain
 * pass-throughs. The callback registrations differ: they store the client's callback in a static
 * field of AudioEngineService and give the engine the service's own wrapper object, so engine
 * events reach the client through that field. QoS callbacks never reach the engine; they go into
 * the shared AudioEngineService.qosCallbacks list, which QosReportCallbackHandler reads whenever a
 * score arrives. Several setters log their arguments before delegating.
 */
package com.oblezo.android.media.service;

import com.ixlator.android.media.auxiliary.OPUSParamsAC;
import com.oblezo.android.media.AudioEngine;
import com.oblezo.log.LogUtils;

/**
 * Handles binder calls from clients. The callback fields it writes are static on
 * AudioEngineService, so every instance of this class shares them, and the latest registration of
 * each kind replaces the one before it.
 */
final class AudioEngineServiceStub extends IAudioEngineService$Stub {
   /**
    * Set once in the constructor; supplies the wrapper callback objects handed to the engine and
    * the removeCallback used for QoS entries.
    */
   final AudioEngineService audioEngineService;

   AudioEngineServiceStub(AudioEngineService service) {
      this.audioEngineService = service;
   }

   @Override
   public final void addToConference(int channelId) {
      AudioEngine.addToConference(channelId);
   }

   @Override
   public final int changeVolume(int delta) {
      return AudioEngine.changeVolume(delta);
   }

   @Override
   public final int getCurrentAudioRoute() {
      return AudioEngine.getCurrentAudioRoute();
   }

   @Override
   public final int getDigitalGain(boolean microphone) {
      return AudioEngine.getDigitalGain(microphone);
   }

   @Override
   public final String getLocalHost(int channelId) {
      return AudioEngine.getLocalHost(channelId);
   }

   @Override
   public final int getLocalPort(int channelId) {
      return AudioEngine.getLocalPort(channelId);
   }

   @Override
   public final int getMaxVolume() {
      return AudioEngine.getMaxVolume();
   }

   @Override
   public final int getMinVolume() {
      return AudioEngine.getMinVolume();
   }

   @Override
   public final int getNetworkStatistics(int channelId, MVRTCPStatistics statistics) {
      return AudioEngine.getNetworkStatistics(channelId, statistics);
   }

   @Override
   public final OpusCodecConfiguration getOpusCodecConfiguration(int channelId) {
      // The engine returns an OPUSParamsAC, which is wrapped in a new OpusCodecConfiguration
      // because that is the type the binder interface returns.
      OPUSParamsAC opusConfiguration = AudioEngine.getOpusConfiguration(channelId);
      return new OpusCodecConfiguration(opusConfiguration);
   }

   @Override
   public final int getVolume(int channelId) {
      return AudioEngine.getVolume(channelId);
   }

   @Override
   public final boolean isFilePlaying() {
      return AudioEngine.isFilePlaying();
   }

   @Override
   public final boolean isLoudspeaker() {
      return AudioEngine.isLoudspeaker();
   }

   @Override
   public final int playDtmf(int digit, int duration) {
      return AudioEngine.playDtmf(digit, duration);
   }

   @Override
   public final int registerAudioRouteChangeWrapperCallback(IAudioRouteChangedCallback callback) {
      // The client is stored before the engine registration, so it is already set if the engine
      // invokes the wrapper during or right after the call. Calling this again replaces the
      // earlier client instead of adding a second one.
      AudioEngineService.iAudioRouteChangedCallback = callback;
      return AudioEngine.registerAudioRouteChangeWrapperCallback(this.audioEngineService.audioRouteChangeWrapperCallbackAC);
   }

   @Override
   public final int registerAudioRoutesCallback(IAudioRoutesCallback callback) {
      AudioEngineService.iAudioRoutesCallback = callback;
      // Follows the same pattern as the route-change registration: the static field holds one
      // client, and the engine only ever sees the service's wrapper object.
      return AudioEngine.registerAudioRoutesCallback(this.audioEngineService.audioRoutesWrapperCallbackAC);
   }

   @Override
   public final int registerQoSReportCallback(IQosCallback callback, int channelId) {
      // QosReportCallbackHandler delivers to every list entry whose channelId matches. Calling
      // removeCallback for the channel before adding therefore decides whether a channel ends up
      // with one report target or several.
      this.audioEngineService.removeCallback(channelId);
      QosCallbackEntry entry = new QosCallbackEntry(this.audioEngineService);
      entry.channelId = channelId;
      entry.callback = callback;
      // The entry goes into the static list without any engine call, and the method returns 0 in
      // every case.
      AudioEngineService.qosCallbacks.add(entry);
      return 0;
   }

   @Override
   public final void removeFromConference(int channelId) {
      AudioEngine.removeFromConference(channelId);
   }

   @Override
   public final int removeQoSReportCallback(int channelId) {
      // Returns 0 whatever removeCallback finds or does.
      this.audioEngineService.removeCallback(channelId);
      return 0;
   }

   @Override
   public final int sendDtmf(int channelId, int digit, boolean inBand) {
      return AudioEngine.sendDtmf(channelId, digit, inBand);
   }

   @Override
   public final void setAGCStatus(boolean enable, int mode) {
      // Logged under the "AudioEngineService" tag, as are the echo-cancellation,
      // noise-suppression, TOS and VAD setters.
      LogUtils.logDebug("AudioEngineService", "Setting AGC status: Enable = " + enable + ", Mode = " + mode);
      AudioEngine.setAGCStatus(enable, mode);
   }

   @Override
   public final int setAudioRoute(int route) {
      return AudioEngine.setAudioRoute(route);
   }

   @Override
   public final void setChannelNotActive(int channelId, IRemoteServiceCallback callback) {
      // The engine reports to the service's own rtpChannelJniCallback. The client is reached only
      // through this static field, which RtpChannelNotActiveHandler reads, so each call replaces
      // the client for every channel, not only this channelId.
      AudioEngineService.rtpChannelServiceCallback = callback;
      AudioEngine.setChannelNotActive(channelId, this.audioEngineService.rtpChannelJniCallback);
   }

   @Override
   public final int setCodecControl(int channelId, boolean enable) {
      return AudioEngine.setCodecControl(channelId, enable);
   }

   @Override
   public final int setDigitalGain(boolean microphone, int gain) {
      return AudioEngine.setDigitalGain(microphone, gain);
   }

   @Override
   public final void setECStatus(boolean enable, int mode, int aesMode, int attenuation) {
      LogUtils.logDebug("AudioEngineService", "Setting Echo Cancellation status: Enable = " + enable + ", Mode = " + mode + ", AES Mode = " + aesMode + ", Attenuation = " + attenuation);
      AudioEngine.setECStatus(enable, mode, aesMode, attenuation);
   }

   @Override
   public final int setEncryption(boolean enable) {
      return AudioEngine.setEncryption(enable);
   }

   @Override
   public final int setHold(int channelId, boolean hold) {
      return AudioEngine.setHold(channelId, hold);
   }

   @Override
   public final int setLocalSRTP(int channelId, MVSRTPParams params) {
      // Only the channel id is logged; the SRTP parameters go to the engine without being written
      // to the log.
      LogUtils.logDebug("BBB", "local SRTP in AC for channel " + channelId);
      return AudioEngine.setLocalSRTP(channelId, params);
   }

   @Override
   public final int setLogLevel(int level) {
      return AudioEngine.setLogLevel(level);
   }

   @Override
   public final int setLoudspeaker(boolean enable) {
      return AudioEngine.setLoudspeaker(enable);
   }

   @Override
   public final int setMute(int channelId, boolean mute) {
      return AudioEngine.setMute(channelId, mute);
   }

   @Override
   public final void setNSStatus(boolean enable, int mode) {
      LogUtils.logDebug("AudioEngineService", "Setting Noise Suppression status: Enable = " + enable + ", Mode = " + mode);
      AudioEngine.setNSStatus(enable, mode);
   }

   @Override
   public final void setOpusCodecConfiguration(OpusCodecConfiguration configuration) {
      // The binder-side configuration object is handed to the engine as it is. The getter works
      // the other way, building a new object from the engine's OPUSParamsAC.
      AudioEngine.setOpusConfiguration(configuration);
   }

   @Override
   public final int setRemoteSRTP(int channelId, MVSRTPParams params) {
      LogUtils.logDebug("BBB", "remote SRTP in AC for channel " + channelId);
      return AudioEngine.setRemoteSRTP(channelId, params);
   }

   @Override
   public final void setSilkCodecConfiguration(SilkCodecConfiguration configuration) {
      AudioEngine.setSilkConfiguration(configuration);
   }

   @Override
   public final void setSilkNBPayloadType(int payloadType) {
      AudioEngine.setSilkNBPayloadType(payloadType);
   }

   @Override
   public final void setSilkWBPayloadType(int payloadType) {
      AudioEngine.setSilkWBPayloadType(payloadType);
   }

   @Override
   public final void setTOS(boolean enable, int dscp) {
      LogUtils.logDebug("AudioEngineService", "Setting TOS: Enable = " + enable + ", DSCP = " + dscp);
      AudioEngine.setTOS(enable, dscp);
   }

   @Override
   public final int setUseIncomingRTP(int channelId, boolean use) {
      return AudioEngine.setUseIncomingRTP(channelId, use);
   }

   @Override
   public final void setVADStatus(int channelId, boolean enable, int mode, boolean disableDtx) {
      LogUtils.logDebug("AudioEngineService", "Setting VAD status: Enable = " + enable + ", Mode = " + mode + ", Disable DTX = " + disableDtx);
      AudioEngine.setVADStatus(channelId, enable, mode, disableDtx);
   }

   @Override
   public final int setVolume(int volume) {
      return AudioEngine.setVolume(volume);
   }

   @Override
   public final int startChannel(String remoteHost, int remotePort, int localPort, int codec, int payloadType, boolean vad, int packetTime, int dtmfPayloadType, boolean secure) {
      // Both payload types are narrowed to short, so values outside -32768..32767 wrap. For
      // example, 65637 becomes 101, because 65637 - 65536 = 101. RTP payload types in the 0..127
      // range pass through unchanged.
      return AudioEngine.startChannel(remoteHost, remotePort, localPort, codec, (short)payloadType, vad, packetTime, (short)dtmfPayloadType, secure);
   }

   @Override
   public final int startPlayFile(String path, String format, String target, int flags) {
      return AudioEngine.startPlayFile(path, format, target, flags);
   }

   @Override
   public final int stopChannel(int channelId) {
      return AudioEngine.stopChannel(channelId);
   }

   @Override
   public final int stopLocalSRTP(int channelId) {
      return AudioEngine.stopLocalSRTP(channelId);
   }

   @Override
   public final int stopPlayFile() {
      return AudioEngine.stopPlayFile();
   }

   @Override
   public final int stopRemoteSRTP(int channelId) {
      return AudioEngine.stopRemoteSRTP(channelId);
   }

   @Override
   public final int unregisterAudioRouteChangeWrapperCallback() {
      // This method undoes only the engine-side registration; it does not clear
      // AudioEngineService.iAudioRouteChangedCallback.
      return AudioEngine.unregisterAudioRouteChangeWrapperCallback();
   }

   @Override
   public final int unregisterAudioRoutesCallback() {
      // As with the route-change case, AudioEngineService.iAudioRoutesCallback is not cleared
      // here.
      return AudioEngine.unregisterAudioRoutesCallback();
   }
}
