/*
 * Declares the operations of a remote audio engine service: channel setup and teardown, volume,
 * routing, DTMF, file playback, codec and SRTP settings, statistics and callback registration. It
 * extends IInterface, so each implementation can supply the Binder that carries these calls
 * between processes. Every method can throw RemoteException when the call crosses processes.
 */
package com.oblezo.android.media.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Implemented by the Binder stub on the service side and used by callers through asInterface. Most
 * methods return an int status, and the void methods send no value back apart from the
 * no-exception marker.
 */
public interface IAudioEngineService extends IInterface {
    void addToConference(int channelId) throws RemoteException;

    int changeVolume(int delta) throws RemoteException;

    int getCurrentAudioRoute() throws RemoteException;

    int getDigitalGain(boolean transmit) throws RemoteException;

    String getLocalHost(int channelId) throws RemoteException;

    int getLocalPort(int channelId) throws RemoteException;

    int getMaxVolume() throws RemoteException;

    int getMinVolume() throws RemoteException;

    /**
     * The statistics argument is sent to the service and then read back from the reply, so the
     * caller receives the values the service writes into it.
     */
    int getNetworkStatistics(int channelId, MVRTCPStatistics statistics) throws RemoteException;

    /**
     * May return null, which travels as a 0 flag with no object following.
     */
    OpusCodecConfiguration getOpusCodecConfiguration(int channelId) throws RemoteException;

    int getVolume(int channelId) throws RemoteException;

    boolean isFilePlaying() throws RemoteException;

    boolean isLoudspeaker() throws RemoteException;

    int playDtmf(int tone, int duration) throws RemoteException;

    int registerAudioRouteChangeWrapperCallback(IAudioRouteChangedCallback callback) throws RemoteException;

    int registerAudioRoutesCallback(IAudioRoutesCallback callback) throws RemoteException;

    /**
     * Registration is per channel, and removeQoSReportCallback takes only the channel id to undo
     * it.
     */
    int registerQoSReportCallback(IQosCallback callback, int channelId) throws RemoteException;

    void removeFromConference(int channelId) throws RemoteException;

    int removeQoSReportCallback(int channelId) throws RemoteException;

    int sendDtmf(int channelId, int tone, boolean inBand) throws RemoteException;

    void setAGCStatus(boolean enable, int mode) throws RemoteException;

    int setAudioRoute(int route) throws RemoteException;

    void setChannelNotActive(int channelId, IRemoteServiceCallback callback) throws RemoteException;

    int setCodecControl(int channelId, boolean enable) throws RemoteException;

    int setDigitalGain(boolean transmit, int gain) throws RemoteException;

    void setECStatus(boolean enable, int mode, int level, int delay) throws RemoteException;

    int setEncryption(boolean enable) throws RemoteException;

    int setHold(int channelId, boolean hold) throws RemoteException;

    int setLocalSRTP(int channelId, MVSRTPParams params) throws RemoteException;

    int setLogLevel(int level) throws RemoteException;

    int setLoudspeaker(boolean enable) throws RemoteException;

    int setMute(int channelId, boolean mute) throws RemoteException;

    void setNSStatus(boolean enable, int mode) throws RemoteException;

    void setOpusCodecConfiguration(OpusCodecConfiguration configuration) throws RemoteException;

    int setRemoteSRTP(int channelId, MVSRTPParams params) throws RemoteException;

    void setSilkCodecConfiguration(SilkCodecConfiguration configuration) throws RemoteException;

    void setSilkNBPayloadType(int payloadType) throws RemoteException;

    void setSilkWBPayloadType(int payloadType) throws RemoteException;

    void setTOS(boolean enable, int tos) throws RemoteException;

    int setUseIncomingRTP(int channelId, boolean use) throws RemoteException;

    void setVADStatus(int channelId, boolean enable, int mode, boolean disableDtx) throws RemoteException;

    int setVolume(int volume) throws RemoteException;

    /**
     * Arguments cross the process boundary in exactly this order, so this signature, the caller's
     * writes and the stub's reads must stay in step.
     */
    int startChannel(String remoteHost, int remotePort, int localPort, int payloadType, int packetTime, boolean enableVad, int dtmfPayloadType, int tos, boolean enableFec) throws RemoteException;

    /**
     * The parameters are sent as three strings followed by an int, in this order.
     */
    int startPlayFile(String path, String format, String mode, int loops) throws RemoteException;

    int stopChannel(int channelId) throws RemoteException;

    int stopLocalSRTP(int channelId) throws RemoteException;

    int stopPlayFile() throws RemoteException;

    int stopRemoteSRTP(int channelId) throws RemoteException;

    int unregisterAudioRouteChangeWrapperCallback() throws RemoteException;

    int unregisterAudioRoutesCallback() throws RemoteException;
}
