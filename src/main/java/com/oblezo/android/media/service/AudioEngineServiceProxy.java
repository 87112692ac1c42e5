/*
 * Turns each IAudioEngineService method into one blocking binder transaction. A method gets a
 * request from begin, which has already written the interface token, and appends its arguments as
 * ints, strings, binders or flagged parcelables. It then passes the request to call, callVoid or
 * callInt along with the stub's transaction code, and these helpers recycle both parcels. Booleans
 * travel as 1 or 0 in both directions. The only state kept is the wrapped binder.
 */
package com.oblezo.android.media.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Caller-side half of the IAudioEngineService binder protocol, for a service in another process:
 * each call writes the interface token and its arguments in the order that
 * IAudioEngineService$Stub.onTransact reads them, and reads the reply that it writes.
 */
final class AudioEngineServiceProxy implements IAudioEngineService {
    /**
     * begin writes this at the head of every request, naming the interface that the transaction is
     * for.
     */
    private static final String DESCRIPTOR = "com.oblezo.android.media.service.IAudioEngineService";
    private final IBinder remote;

    AudioEngineServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    /**
     * Returns the binder that all calls go to, as IInterface requires.
     */
    @Override
    public IBinder asBinder() {
        return remote;
    }

    /**
     * Each request starts from a pooled Parcel that already holds the token; the caller appends
     * its arguments and must hand the Parcel to call, which recycles it.
     */
    private static Parcel begin() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        return data;
    }

    /** Sends the call and returns the reply, read past its exception header. */
    private Parcel call(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            // Flag 0 makes this a two-way call: the thread blocks until the service has written
            // the reply.
            remote.transact(code, data, reply, 0);
            // readException consumes the header that comes before any result and rethrows any
            // exception it carries, so a failure inside the service surfaces here as a
            // RemoteException or a runtime exception.
            reply.readException();
            return reply;
        } catch (RemoteException | RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            // The request is recycled in every case once transact has returned or thrown.
            data.recycle();
        }
    }

    private void callVoid(int code, Parcel data) throws RemoteException {
        // Even with no result, the reply is read past its exception header, so a void method still
        // throws when the service fails.
        call(code, data).recycle();
    }

    private int callInt(int code, Parcel data) throws RemoteException {
        Parcel reply = call(code, data);
        try {
            // The int result follows the exception header directly; the boolean methods below
            // treat any non-zero value as true.
            return reply.readInt();
        } finally {
            reply.recycle();
        }
    }

    /**
     * Writes 1 and then the object's fields, or only 0 for null, giving the reading side a
     * presence flag to check; flags 0 marks this as a call argument, not a return value.
     */
    private static void writeParcelable(Parcel data, android.os.Parcelable p) {
        if (p != null) {
            data.writeInt(1);
            p.writeToParcel(data, 0);
        } else {
            data.writeInt(0);
        }
    }

    @Override
    public void addToConference(int channelId) throws RemoteException {
        Parcel data = begin();
        data.writeInt(channelId);
        callVoid(IAudioEngineService$Stub.TRANSACTION_addToConference, data);
    }

    @Override
    public int changeVolume(int delta) throws RemoteException {
        Parcel data = begin();
        data.writeInt(delta);
        return callInt(IAudioEngineService$Stub.TRANSACTION_changeVolume, data);
    }

    @Override
    public int getCurrentAudioRoute() throws RemoteException {
        // With no arguments, the request holds only the interface token.
        Parcel data = begin();
        return callInt(IAudioEngineService$Stub.TRANSACTION_getCurrentAudioRoute, data);
    }

    @Override
    public int getDigitalGain(boolean transmit) throws RemoteException {
        Parcel data = begin();
        // true goes as 1 and false as 0; every boolean argument below uses the same encoding.
        data.writeInt(transmit ? 1 : 0);
        return callInt(IAudioEngineService$Stub.TRANSACTION_getDigitalGain, data);
    }

    @Override
    public String getLocalHost(int channelId) throws RemoteException {
        Parcel data = begin();
        data.writeInt(channelId);
        // readString yields null when the service wrote a null string.
        Parcel reply = call(IAudioEngineService$Stub.TRANSACTION_getLocalHost, data);
        try {
            return reply.readString();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public int getLocalPort(int channelId) throws RemoteException {
        Parcel data = begin();
        data.writeInt(channelId);
        return callInt(IAudioEngineService$Stub.TRANSACTION_getLocalPort, data);
    }

    @Override
    public int getMaxVolume() throws RemoteException {
        Parcel data = begin();
        return callInt(IAudioEngineService$Stub.TRANSACTION_getMaxVolume, data);
    }

    @Override
    public int getMinVolume() throws RemoteException {
        Parcel data = begin();
        return callInt(IAudioEngineService$Stub.TRANSACTION_getMinVolume, data);
    }

    @Override
    public int getNetworkStatistics(int channelId, MVRTCPStatistics statistics) throws RemoteException {
        Parcel data = begin();
        data.writeInt(channelId);
        // The caller's statistics object is also sent in the request, flagged, before the reply
        // fills it in.
        writeParcelable(data, statistics);
        Parcel reply = call(IAudioEngineService$Stub.TRANSACTION_getNetworkStatistics, data);
        try {
            // The reply holds the int result first, then a presence flag, then, if the flag is
            // non-zero, the service's copy of the statistics. Example: a reply of 0, 1 and the
            // fields returns 0 and overwrites the caller's object in place.
            int result = reply.readInt();
            // the service's copy of the statistics follows the result
            if (reply.readInt() != 0 && statistics != null) {
                // The flag is always consumed; if the caller passed null, any copy that follows is
                // left unread and is recycled with the reply.
                statistics.readFromParcel(reply);
            }
            return result;
        } finally {
            reply.recycle();
        }
    }

    @Override
    public OpusCodecConfiguration getOpusCodecConfiguration(int channelId) throws RemoteException {
        Parcel data = begin();
        data.writeInt(channelId);
        Parcel reply = call(IAudioEngineService$Stub.TRANSACTION_getOpusCodecConfiguration, data);
        try {
            // A 0 flag means the service returned null; otherwise the configuration is rebuilt
            // from the remaining bytes through its CREATOR.
            return reply.readInt() != 0 ? OpusCodecConfiguration.CREATOR.createFromParcel(reply) : null;
        } finally {
            reply.recycle();
        }
    }

    @Override
    public int getVolume(int channelId) throws RemoteException {
        Parcel data = begin();
        data.writeInt(channelId);
        return callInt(IAudioEngineService$Stub.TRANSACTION_getVolume, data);
    }

    @Override
    public boolean isFilePlaying() throws RemoteException {
        Parcel data = begin();
        return callInt(IAudioEngineService$Stub.TRANSACTION_isFilePlaying, data) != 0;
    }

    @Override
    public boolean isLoudspeaker() throws RemoteException {
        Parcel data = begin();
        return callInt(IAudioEngineService$Stub.TRANSACTION_isLoudspeaker, data) != 0;
    }

    @Override
    public int playDtmf(int tone, int duration) throws RemoteException {
        Parcel data = begin();
        // Tone comes before duration; the reading side cannot tell two ints apart by type, so only
        // the write order keeps them straight.
        data.writeInt(tone);
        data.writeInt(duration);
        return callInt(IAudioEngineService$Stub.TRANSACTION_playDtmf, data);
    }

    @Override
    public int registerAudioRouteChangeWrapperCallback(IAudioRouteChangedCallback callback) throws RemoteException {
        Parcel data = begin();
        // Only the callback's binder is sent, and a null callback goes as a null binder; through
        // it the service can call back into this process.
        data.writeStrongBinder(callback != null ? callback.asBinder() : null);
        return callInt(IAudioEngineService$Stub.TRANSACTION_registerAudioRouteChangeWrapperCallback, data);
    }

    @Override
    public int registerAudioRoutesCallback(IAudioRoutesCallback callback) throws RemoteException {
        Parcel data = begin();
        data.writeStrongBinder(callback != null ? callback.asBinder() : null);
        return callInt(IAudioEngineService$Stub.TRANSACTION_registerAudioRoutesCallback, data);
    }

    @Override
    public int registerQoSReportCallback(IQosCallback callback, int channelId) throws RemoteException {
        Parcel data = begin();
        // The callback binder goes first and the channel id second, matching the parameter order.
        data.writeStrongBinder(callback != null ? callback.asBinder() : null);
        data.writeInt(channelId);
        return callInt(IAudioEngineService$Stub.TRANSACTION_registerQoSReportCallback, data);
    }

    @Override
    public void removeFromConference(int channelId) throws RemoteException {
        Parcel data = begin();
        data.writeInt(channelId);
        callVoid(IAudioEngineService$Stub.TRANSACTION_removeFromConference, data);
    }

    @Override
    public int removeQoSReportCallback(int channelId) throws RemoteException {
        Parcel data = begin();
        data.writeInt(channelId);
        return callInt(IAudioEngineService$Stub.TRANSACTION_removeQoSReportCallback, data);
    }

    @Override
    public int sendDtmf(int channelId, int tone, boolean inBand) throws RemoteException {
        Parcel data = begin();
        data.writeInt(channelId);
        data.writeInt(tone);
        data.writeInt(inBand ? 1 : 0);
        // Example: sendDtmf(3, 5, true) writes the token, then 3, 5, 1.
        return callInt(IAudioEngineService$Stub.TRANSACTION_sendDtmf, data);
    }

    @Override
    public void setAGCStatus(boolean enable, int mode) throws RemoteException {
        Parcel data = begin();
        data.writeInt(enable ? 1 : 0);
        data.writeInt(mode);
        callVoid(IAudioEngineService$Stub.TRANSACTION_setAGCStatus, data);
    }

    @Override
    public int setAudioRoute(int route) throws RemoteException {
        Parcel data = begin();
        data.writeInt(route);
        return callInt(IAudioEngineService$Stub.TRANSACTION_setAudioRoute, data);
    }

    @Override
    public void setChannelNotActive(int channelId, IRemoteServiceCallback callback) throws RemoteException {
        Parcel data = begin();
        data.writeInt(channelId);
        // Here the channel id comes before the callback, unlike registerQoSReportCallback, where
        // the binder comes first.
        data.writeStrongBinder(callback != null ? callback.asBinder() : null);
        callVoid(IAudioEngineService$Stub.TRANSACTION_setChannelNotActive, data);
    }

    @Override
    public int setCodecControl(int channelId, boolean enable) throws RemoteException {
        Parcel data = begin();
        data.writeInt(channelId);
        data.writeInt(enable ? 1 : 0);
        return callInt(IAudioEngineService$Stub.TRANSACTION_setCodecControl, data);
    }

    @Override
    public int setDigitalGain(boolean transmit, int gain) throws RemoteException {
        Parcel data = begin();
        data.writeInt(transmit ? 1 : 0);
        data.writeInt(gain);
        return callInt(IAudioEngineService$Stub.TRANSACTION_setDigitalGain, data);
    }

    @Override
    public void setECStatus(boolean enable, int mode, int level, int delay) throws RemoteException {
        Parcel data = begin();
        data.writeInt(enable ? 1 : 0);
        data.writeInt(mode);
        data.writeInt(level);
        data.writeInt(delay);
        // Four values in parameter order: enable as 1 or 0, then mode, level and delay as given.
        callVoid(IAudioEngineService$Stub.TRANSACTION_setECStatus, data);
    }

    @Override
    public int setEncryption(boolean enable) throws RemoteException {
        Parcel data = begin();
        data.writeInt(enable ? 1 : 0);
        return callInt(IAudioEngineService$Stub.TRANSACTION_setEncryption, data);
    }

    @Override
    public int setHold(int channelId, boolean hold) throws RemoteException {
        Parcel data = begin();
        data.writeInt(channelId);
        data.writeInt(hold ? 1 : 0);
        return callInt(IAudioEngineService$Stub.TRANSACTION_setHold, data);
    }

    @Override
    public int setLocalSRTP(int channelId, MVSRTPParams params) throws RemoteException {
        Parcel data = begin();
        data.writeInt(channelId);
        // The SRTP parameters follow the channel id with a presence flag, so null reaches the
        // service as a single 0 with no fields.
        writeParcelable(data, params);
        return callInt(IAudioEngineService$Stub.TRANSACTION_setLocalSRTP, data);
    }

    @Override
    public int setLogLevel(int level) throws RemoteException {
        Parcel data = begin();
        data.writeInt(level);
        return callInt(IAudioEngineService$Stub.TRANSACTION_setLogLevel, data);
    }

    @Override
    public int setLoudspeaker(boolean enable) throws RemoteException {
        Parcel data = begin();
        data.writeInt(enable ? 1 : 0);
        return callInt(IAudioEngineService$Stub.TRANSACTION_setLoudspeaker, data);
    }

    @Override
    public int setMute(int channelId, boolean mute) throws RemoteException {
        Parcel data = begin();
        data.writeInt(channelId);
        data.writeInt(mute ? 1 : 0);
        return callInt(IAudioEngineService$Stub.TRANSACTION_setMute, data);
    }

    @Override
    public void setNSStatus(boolean enable, int mode) throws RemoteException {
        Parcel data = begin();
        data.writeInt(enable ? 1 : 0);
        data.writeInt(mode);
        callVoid(IAudioEngineService$Stub.TRANSACTION_setNSStatus, data);
    }

    @Override
    public void setOpusCodecConfiguration(OpusCodecConfiguration configuration) throws RemoteException {
        Parcel data = begin();
        // The configuration is the only argument; null goes as a single 0.
        writeParcelable(data, configuration);
        callVoid(IAudioEngineService$Stub.TRANSACTION_setOpusCodecConfiguration, data);
    }

    @Override
    public int setRemoteSRTP(int channelId, MVSRTPParams params) throws RemoteException {
        Parcel data = begin();
        data.writeInt(channelId);
        writeParcelable(data, params);
        return callInt(IAudioEngineService$Stub.TRANSACTION_setRemoteSRTP, data);
    }

    @Override
    public void setSilkCodecConfiguration(SilkCodecConfiguration configuration) throws RemoteException {
        Parcel data = begin();
        writeParcelable(data, configuration);
        callVoid(IAudioEngineService$Stub.TRANSACTION_setSilkCodecConfiguration, data);
    }

    @Override
    public void setSilkNBPayloadType(int payloadType) throws RemoteException {
        Parcel data = begin();
        data.writeInt(payloadType);
        callVoid(IAudioEngineService$Stub.TRANSACTION_setSilkNBPayloadType, data);
    }

    @Override
    public void setSilkWBPayloadType(int payloadType) throws RemoteException {
        Parcel data = begin();
        data.writeInt(payloadType);
        callVoid(IAudioEngineService$Stub.TRANSACTION_setSilkWBPayloadType, data);
    }

    @Override
    public void setTOS(boolean enable, int tos) throws RemoteException {
        Parcel data = begin();
        data.writeInt(enable ? 1 : 0);
        data.writeInt(tos);
        callVoid(IAudioEngineService$Stub.TRANSACTION_setTOS, data);
    }

    @Override
    public int setUseIncomingRTP(int channelId, boolean use) throws RemoteException {
        Parcel data = begin();
        data.writeInt(channelId);
        data.writeInt(use ? 1 : 0);
        return callInt(IAudioEngineService$Stub.TRANSACTION_setUseIncomingRTP, data);
    }

    @Override
    public void setVADStatus(int channelId, boolean enable, int mode, boolean disableDtx) throws RemoteException {
        Parcel data = begin();
        data.writeInt(channelId);
        data.writeInt(enable ? 1 : 0);
        data.writeInt(mode);
        data.writeInt(disableDtx ? 1 : 0);
        // Example: setVADStatus(2, true, 1, false) writes the token, then 2, 1, 1, 0.
        callVoid(IAudioEngineService$Stub.TRANSACTION_setVADStatus, data);
    }

    @Override
    public int setVolume(int volume) throws RemoteException {
        Parcel data = begin();
        data.writeInt(volume);
        return callInt(IAudioEngineService$Stub.TRANSACTION_setVolume, data);
    }

    @Override
    public int startChannel(String remoteHost, int remotePort, int localPort, int payloadType, int packetTime, boolean enableVad, int dtmfPayloadType, int tos, boolean enableFec) throws RemoteException {
        Parcel data = begin();
        // The host string comes first, followed by eight ints in parameter order with both
        // booleans as 1 or 0; moving any write would shift every later value on the reading side.
        data.writeString(remoteHost);
        data.writeInt(remotePort);
        data.writeInt(localPort);
        data.writeInt(payloadType);
        data.writeInt(packetTime);
        data.writeInt(enableVad ? 1 : 0);
        data.writeInt(dtmfPayloadType);
        data.writeInt(tos);
        data.writeInt(enableFec ? 1 : 0);
        return callInt(IAudioEngineService$Stub.TRANSACTION_startChannel, data);
    }

    @Override
    public int startPlayFile(String path, String format, String mode, int loops) throws RemoteException {
        Parcel data = begin();
        // Three strings, any of which may be null, followed by the loop count.
        data.writeString(path);
        data.writeString(format);
        data.writeString(mode);
        data.writeInt(loops);
        return callInt(IAudioEngineService$Stub.TRANSACTION_startPlayFile, data);
    }

    @Override
    public int stopChannel(int channelId) throws RemoteException {
        Parcel data = begin();
        data.writeInt(channelId);
        return callInt(IAudioEngineService$Stub.TRANSACTION_stopChannel, data);
    }

    @Override
    public int stopLocalSRTP(int channelId) throws RemoteException {
        Parcel data = begin();
        data.writeInt(channelId);
        return callInt(IAudioEngineService$Stub.TRANSACTION_stopLocalSRTP, data);
    }

    @Override
    public int stopPlayFile() throws RemoteException {
        Parcel data = begin();
        return callInt(IAudioEngineService$Stub.TRANSACTION_stopPlayFile, data);
    }

    @Override
    public int stopRemoteSRTP(int channelId) throws RemoteException {
        Parcel data = begin();
        data.writeInt(channelId);
        return callInt(IAudioEngineService$Stub.TRANSACTION_stopRemoteSRTP, data);
    }

    @Override
    public int unregisterAudioRouteChangeWrapperCallback() throws RemoteException {
        Parcel data = begin();
        // Unregistering sends only the token and no binder; the registered callback is not named.
        return callInt(IAudioEngineService$Stub.TRANSACTION_unregisterAudioRouteChangeWrapperCallback, data);
    }

    @Override
    public int unregisterAudioRoutesCallback() throws RemoteException {
        Parcel data = begin();
        // Sends only the token, like the route-change unregister above.
        return callInt(IAudioEngineService$Stub.TRANSACTION_unregisterAudioRoutesCallback, data);
    }
}
