/*
 * Receives calls for the audio engine interface on the service side of an Android Binder
 * connection and hands them to an implementation that subclasses this stub. A caller's Parcel
 * arrives at onTransact with a transaction code, the case for that code reads the arguments in a
 * fixed order, calls the matching abstract method, and writes a no-exception marker followed by
 * any result into the reply. On the client side, asInterface returns the local object when caller
 * and service share a process, and otherwise a proxy wrapping the remote binder. The descriptor
 * string ties the two sides together: the constructor registers it, and each call checks it.
 */
package com.oblezo.android.media.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Concrete services extend this class and implement the IAudioEngineService methods, and the
 * Binder machinery routes incoming calls through onTransact. Local callers get this same object
 * back from asInterface, so their calls never touch a Parcel.
 */
public abstract class IAudioEngineService$Stub extends Binder implements IAudioEngineService {
    /**
     * Interface token written by callers at the head of each request and checked by
     * enforceInterface. It is also the key for queryLocalInterface, so it must match the string
     * the proxy side writes, or every call is rejected.
     */
    private static final String DESCRIPTOR = "com.oblezo.android.media.service.IAudioEngineService";
    /**
     * Transaction codes identify which method a request is for. Both sides of the connection must
     * agree on each number, so renumbering one here without matching the caller sends requests to
     * the wrong method or to the default branch.
     */
    static final int TRANSACTION_addToConference = 27;
    static final int TRANSACTION_changeVolume = 2;
    static final int TRANSACTION_getCurrentAudioRoute = 41;
    static final int TRANSACTION_getDigitalGain = 48;
    static final int TRANSACTION_getLocalHost = 49;
    static final int TRANSACTION_getLocalPort = 50;
    static final int TRANSACTION_getMaxVolume = 3;
    static final int TRANSACTION_getMinVolume = 4;
    static final int TRANSACTION_getNetworkStatistics = 23;
    static final int TRANSACTION_getOpusCodecConfiguration = 45;
    static final int TRANSACTION_getVolume = 5;
    static final int TRANSACTION_isFilePlaying = 16;
    static final int TRANSACTION_isLoudspeaker = 7;
    static final int TRANSACTION_playDtmf = 13;
    static final int TRANSACTION_registerAudioRouteChangeWrapperCallback = 39;
    static final int TRANSACTION_registerAudioRoutesCallback = 37;
    static final int TRANSACTION_registerQoSReportCallback = 24;
    static final int TRANSACTION_removeFromConference = 28;
    static final int TRANSACTION_removeQoSReportCallback = 25;
    static final int TRANSACTION_sendDtmf = 10;
    static final int TRANSACTION_setAGCStatus = 21;
    static final int TRANSACTION_setAudioRoute = 42;
    static final int TRANSACTION_setChannelNotActive = 26;
    static final int TRANSACTION_setCodecControl = 46;
    static final int TRANSACTION_setDigitalGain = 47;
    static final int TRANSACTION_setECStatus = 22;
    static final int TRANSACTION_setEncryption = 17;
    static final int TRANSACTION_setHold = 11;
    static final int TRANSACTION_setLocalSRTP = 29;
    static final int TRANSACTION_setLogLevel = 35;
    static final int TRANSACTION_setLoudspeaker = 6;
    static final int TRANSACTION_setMute = 12;
    static final int TRANSACTION_setNSStatus = 20;
    static final int TRANSACTION_setOpusCodecConfiguration = 44;
    static final int TRANSACTION_setRemoteSRTP = 30;
    static final int TRANSACTION_setSilkCodecConfiguration = 43;
    static final int TRANSACTION_setSilkNBPayloadType = 33;
    static final int TRANSACTION_setSilkWBPayloadType = 34;
    static final int TRANSACTION_setTOS = 18;
    static final int TRANSACTION_setUseIncomingRTP = 36;
    static final int TRANSACTION_setVADStatus = 19;
    static final int TRANSACTION_setVolume = 1;
    static final int TRANSACTION_startChannel = 8;
    static final int TRANSACTION_startPlayFile = 14;
    static final int TRANSACTION_stopChannel = 9;
    static final int TRANSACTION_stopLocalSRTP = 31;
    static final int TRANSACTION_stopPlayFile = 15;
    static final int TRANSACTION_stopRemoteSRTP = 32;
    static final int TRANSACTION_unregisterAudioRouteChangeWrapperCallback = 40;
    static final int TRANSACTION_unregisterAudioRoutesCallback = 38;

    /**
     * Registers this object under DESCRIPTOR so that queryLocalInterface on its own binder returns
     * it, which is what lets asInterface skip the proxy for same-process callers.
     */
    public IAudioEngineService$Stub() {
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * Converts a raw IBinder into the interface. A null binder gives null, a binder from this
     * process gives the implementing object itself, and anything else gets wrapped in
     * AudioEngineServiceProxy.
     */
    public static IAudioEngineService asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        // queryLocalInterface returns the object only when the binder lives in this process and
        // was attached under the same descriptor, and null for a remote binder.
        IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
        // The instanceof check guards against a local object registered under this descriptor that
        // does not implement the interface. That case falls back to a proxy instead of failing
        // with a ClassCastException.
        if (iInterface == null || !(iInterface instanceof IAudioEngineService)) {
            return new AudioEngineServiceProxy(obj);
        }
        return (IAudioEngineService) iInterface;
    }

    /**
     * Returns this stub, because the stub is itself the Binder that callers hold.
     */
    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * Dispatches one incoming call by its code. Parcels are read strictly in order, so within each
     * case the reads must follow the order the caller wrote the arguments in. Java evaluates call
     * arguments left to right, and that is why reads placed inline in a call's argument list line
     * up with parameter order. Returning true tells Binder the code was handled.
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Scratch variables shared across cases: _result holds decoded or returned booleans, and
        // _result2 holds int results, including a boolean converted to 1 or 0 before it is
        // written.
        boolean _result;
        int _result2;
        switch (code) {
            case TRANSACTION_startPlayFile:
                // enforceInterface reads the leading interface token and throws a
                // SecurityException if it does not equal DESCRIPTOR. It must run before any
                // argument is read, because the token comes first in the parcel.
                data.enforceInterface(DESCRIPTOR);
                // Three strings and then an int are read in parameter order. The int result is
                // written after the no-exception marker, which the caller reads first.
                _result2 = startPlayFile(data.readString(), data.readString(), data.readString(), data.readInt());
                reply.writeNoException();
                reply.writeInt(_result2);
                return true;
            case TRANSACTION_sendDtmf:
                data.enforceInterface(DESCRIPTOR);
                // Booleans travel as ints: any nonzero value decodes as true. For example, a sent
                // 0 gives false and a sent 1 gives true.
                _result2 = sendDtmf(data.readInt(), data.readInt(), data.readInt() != 0);
                reply.writeNoException();
                reply.writeInt(_result2);
                return true;
            // The statistics object is an in-out parameter. It is read from the request, possibly
            // filled in by the implementation, and written back into the reply after the int
            // result.
            case TRANSACTION_getNetworkStatistics:
                MVRTCPStatistics _arg1;
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                // An int flag precedes each nullable Parcelable: 0 means null and no object
                // follows, and nonzero means the object's fields follow and CREATOR rebuilds it.
                if (data.readInt() != 0) {
                    _arg1 = (MVRTCPStatistics) MVRTCPStatistics.CREATOR.createFromParcel(data);
                } else {
                    _arg1 = null;
                }
                _result2 = getNetworkStatistics(_arg0, _arg1);
                reply.writeNoException();
                reply.writeInt(_result2);
                // The reply mirrors the request convention with a 1 flag and the object, or a lone
                // 0 when it is null. The flag value 1 passed to writeToParcel marks this as a
                // return value.
                if (_arg1 != null) {
                    reply.writeInt(1);
                    _arg1.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;
            case TRANSACTION_setSilkNBPayloadType:
                data.enforceInterface(DESCRIPTOR);
                setSilkNBPayloadType(data.readInt());
                reply.writeNoException();
                return true;
            case TRANSACTION_setSilkWBPayloadType:
                data.enforceInterface(DESCRIPTOR);
                setSilkWBPayloadType(data.readInt());
                reply.writeNoException();
                return true;
            case TRANSACTION_setECStatus:
                data.enforceInterface(DESCRIPTOR);
                // The enable flag is decoded into _result before the call, because it is the first
                // value written. The three ints that follow are then read inline in order as mode,
                // level and delay.
                if (data.readInt() != 0) {
                    _result = true;
                } else {
                    _result = false;
                }
                setECStatus(_result, data.readInt(), data.readInt(), data.readInt());
                reply.writeNoException();
                return true;
            case TRANSACTION_playDtmf:
                data.enforceInterface(DESCRIPTOR);
                _result2 = playDtmf(data.readInt(), data.readInt());
                reply.writeNoException();
                reply.writeInt(_result2);
                return true;
            case TRANSACTION_getMinVolume:
                data.enforceInterface(DESCRIPTOR);
                _result2 = getMinVolume();
                reply.writeNoException();
                reply.writeInt(_result2);
                return true;
            case TRANSACTION_setChannelNotActive:
                data.enforceInterface(DESCRIPTOR);
                // The callback arrives as a binder reference, and the callback stub's asInterface
                // turns it into a usable object. That object is local or a proxy back into the
                // calling process.
                setChannelNotActive(data.readInt(), IRemoteServiceCallback.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case TRANSACTION_setLoudspeaker:
                data.enforceInterface(DESCRIPTOR);
                _result2 = setLoudspeaker(data.readInt() != 0);
                reply.writeNoException();
                reply.writeInt(_result2);
                return true;
            case TRANSACTION_addToConference:
                data.enforceInterface(DESCRIPTOR);
                addToConference(data.readInt());
                reply.writeNoException();
                return true;
            case TRANSACTION_isFilePlaying:
                data.enforceInterface(DESCRIPTOR);
                // The boolean result is sent as 1 or 0 through _result2, because the reply only
                // carries it as an int.
                _result = isFilePlaying();
                reply.writeNoException();
                if (_result) {
                    _result2 = 1;
                } else {
                    _result2 = 0;
                }
                reply.writeInt(_result2);
                return true;
            case TRANSACTION_getLocalHost:
                data.enforceInterface(DESCRIPTOR);
                // The host string is written as is, and a null return is written as a null string
                // that the caller reads back as null.
                String _result3 = getLocalHost(data.readInt());
                reply.writeNoException();
                reply.writeString(_result3);
                return true;
            case TRANSACTION_setMute:
                data.enforceInterface(DESCRIPTOR);
                _result2 = setMute(data.readInt(), data.readInt() != 0);
                reply.writeNoException();
                reply.writeInt(_result2);
                return true;
            case TRANSACTION_getCurrentAudioRoute:
                data.enforceInterface(DESCRIPTOR);
                _result2 = getCurrentAudioRoute();
                reply.writeNoException();
                reply.writeInt(_result2);
                return true;
            case TRANSACTION_setHold:
                data.enforceInterface(DESCRIPTOR);
                _result2 = setHold(data.readInt(), data.readInt() != 0);
                reply.writeNoException();
                reply.writeInt(_result2);
                return true;
            case TRANSACTION_setDigitalGain:
                data.enforceInterface(DESCRIPTOR);
                if (data.readInt() != 0) {
                    _result = true;
                } else {
                    _result = false;
                }
                _result2 = setDigitalGain(_result, data.readInt());
                reply.writeNoException();
                reply.writeInt(_result2);
                return true;
            // SRTP parameters use the same flag-then-object convention as the statistics argument.
            // Unlike that case, nothing is written back, so changes made by the implementation do
            // not reach the caller.
            case TRANSACTION_setLocalSRTP:
                MVSRTPParams _arg12;
                data.enforceInterface(DESCRIPTOR);
                int _arg02 = data.readInt();
                if (data.readInt() != 0) {
                    _arg12 = (MVSRTPParams) MVSRTPParams.CREATOR.createFromParcel(data);
                } else {
                    _arg12 = null;
                }
                _result2 = setLocalSRTP(_arg02, _arg12);
                reply.writeNoException();
                reply.writeInt(_result2);
                return true;
            case TRANSACTION_removeQoSReportCallback:
                data.enforceInterface(DESCRIPTOR);
                // Removal is keyed by the channel id alone, not by the callback that was
                // registered for it.
                _result2 = removeQoSReportCallback(data.readInt());
                reply.writeNoException();
                reply.writeInt(_result2);
                return true;
            case TRANSACTION_removeFromConference:
                data.enforceInterface(DESCRIPTOR);
                removeFromConference(data.readInt());
                reply.writeNoException();
                return true;
            case TRANSACTION_setNSStatus:
                data.enforceInterface(DESCRIPTOR);
                if (data.readInt() != 0) {
                    _result = true;
                } else {
                    _result = false;
                }
                setNSStatus(_result, data.readInt());
                reply.writeNoException();
                return true;
            case TRANSACTION_setUseIncomingRTP:
                data.enforceInterface(DESCRIPTOR);
                _result2 = setUseIncomingRTP(data.readInt(), data.readInt() != 0);
                reply.writeNoException();
                reply.writeInt(_result2);
                return true;
            case TRANSACTION_setVADStatus:
                data.enforceInterface(DESCRIPTOR);
                // Four values are read in wire order into separate locals: channel, enable flag,
                // mode, and the second flag. Splitting them out keeps the order explicit before
                // the call.
                int _arg03 = data.readInt();
                if (data.readInt() != 0) {
                    _result = true;
                } else {
                    _result = false;
                }
                int _arg2 = data.readInt();
                boolean _arg3;
                if (data.readInt() != 0) {
                    _arg3 = true;
                } else {
                    _arg3 = false;
                }
                setVADStatus(_arg03, _result, _arg2, _arg3);
                reply.writeNoException();
                return true;
            case TRANSACTION_getMaxVolume:
                data.enforceInterface(DESCRIPTOR);
                _result2 = getMaxVolume();
                reply.writeNoException();
                reply.writeInt(_result2);
                return true;
            case TRANSACTION_changeVolume:
                data.enforceInterface(DESCRIPTOR);
                _result2 = changeVolume(data.readInt());
                reply.writeNoException();
                reply.writeInt(_result2);
                return true;
            case TRANSACTION_setAGCStatus:
                data.enforceInterface(DESCRIPTOR);
                if (data.readInt() != 0) {
                    _result = true;
                } else {
                    _result = false;
                }
                setAGCStatus(_result, data.readInt());
                reply.writeNoException();
                return true;
            case TRANSACTION_getVolume:
                data.enforceInterface(DESCRIPTOR);
                _result2 = getVolume(data.readInt());
                reply.writeNoException();
                reply.writeInt(_result2);
                return true;
            case TRANSACTION_setVolume:
                data.enforceInterface(DESCRIPTOR);
                _result2 = setVolume(data.readInt());
                reply.writeNoException();
                reply.writeInt(_result2);
                return true;
            case TRANSACTION_setAudioRoute:
                data.enforceInterface(DESCRIPTOR);
                _result2 = setAudioRoute(data.readInt());
                reply.writeNoException();
                reply.writeInt(_result2);
                return true;
            case TRANSACTION_getDigitalGain:
                data.enforceInterface(DESCRIPTOR);
                _result2 = getDigitalGain(data.readInt() != 0);
                reply.writeNoException();
                reply.writeInt(_result2);
                return true;
            case TRANSACTION_setLogLevel:
                data.enforceInterface(DESCRIPTOR);
                _result2 = setLogLevel(data.readInt());
                reply.writeNoException();
                reply.writeInt(_result2);
                return true;
            case TRANSACTION_unregisterAudioRoutesCallback:
                data.enforceInterface(DESCRIPTOR);
                _result2 = unregisterAudioRoutesCallback();
                reply.writeNoException();
                reply.writeInt(_result2);
                return true;
            case TRANSACTION_registerAudioRoutesCallback:
                data.enforceInterface(DESCRIPTOR);
                // A registered callback is a live binder that the service can later call back into
                // the client process through.
                _result2 = registerAudioRoutesCallback(IAudioRoutesCallback.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                reply.writeInt(_result2);
                return true;
            case TRANSACTION_setOpusCodecConfiguration:
                OpusCodecConfiguration _arg04;
                data.enforceInterface(DESCRIPTOR);
                if (data.readInt() != 0) {
                    _arg04 = (OpusCodecConfiguration) OpusCodecConfiguration.CREATOR.createFromParcel(data);
                } else {
                    _arg04 = null;
                }
                // A null configuration is passed straight to the implementation when the flag is
                // 0, so implementations must handle null.
                setOpusCodecConfiguration(_arg04);
                reply.writeNoException();
                return true;
            case TRANSACTION_registerQoSReportCallback:
                data.enforceInterface(DESCRIPTOR);
                // The callback binder is read before the channel int, matching the parameter order
                // of registerQoSReportCallback.
                _result2 = registerQoSReportCallback(IQosCallback.Stub.asInterface(data.readStrongBinder()), data.readInt());
                reply.writeNoException();
                reply.writeInt(_result2);
                return true;
            case TRANSACTION_setTOS:
                data.enforceInterface(DESCRIPTOR);
                if (data.readInt() != 0) {
                    _result = true;
                } else {
                    _result = false;
                }
                setTOS(_result, data.readInt());
                reply.writeNoException();
                return true;
            case TRANSACTION_unregisterAudioRouteChangeWrapperCallback:
                data.enforceInterface(DESCRIPTOR);
                _result2 = unregisterAudioRouteChangeWrapperCallback();
                reply.writeNoException();
                reply.writeInt(_result2);
                return true;
            case TRANSACTION_registerAudioRouteChangeWrapperCallback:
                data.enforceInterface(DESCRIPTOR);
                _result2 = registerAudioRouteChangeWrapperCallback(IAudioRouteChangedCallback.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                reply.writeInt(_result2);
                return true;
            case TRANSACTION_setRemoteSRTP:
                MVSRTPParams _arg13;
                data.enforceInterface(DESCRIPTOR);
                int _arg05 = data.readInt();
                if (data.readInt() != 0) {
                    _arg13 = (MVSRTPParams) MVSRTPParams.CREATOR.createFromParcel(data);
                } else {
                    _arg13 = null;
                }
                _result2 = setRemoteSRTP(_arg05, _arg13);
                reply.writeNoException();
                reply.writeInt(_result2);
                return true;
            case TRANSACTION_getLocalPort:
                data.enforceInterface(DESCRIPTOR);
                _result2 = getLocalPort(data.readInt());
                reply.writeNoException();
                reply.writeInt(_result2);
                return true;
            case TRANSACTION_stopRemoteSRTP:
                data.enforceInterface(DESCRIPTOR);
                _result2 = stopRemoteSRTP(data.readInt());
                reply.writeNoException();
                reply.writeInt(_result2);
                return true;
            case TRANSACTION_stopLocalSRTP:
                data.enforceInterface(DESCRIPTOR);
                _result2 = stopLocalSRTP(data.readInt());
                reply.writeNoException();
                reply.writeInt(_result2);
                return true;
            case TRANSACTION_getOpusCodecConfiguration:
                data.enforceInterface(DESCRIPTOR);
                // A nullable Parcelable return is written as 1 and the object, or as a lone 0 when
                // the implementation returns null.
                OpusCodecConfiguration _result4 = getOpusCodecConfiguration(data.readInt());
                reply.writeNoException();
                if (_result4 != null) {
                    reply.writeInt(1);
                    _result4.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;
            case TRANSACTION_setCodecControl:
                data.enforceInterface(DESCRIPTOR);
                _result2 = setCodecControl(data.readInt(), data.readInt() != 0);
                reply.writeNoException();
                reply.writeInt(_result2);
                return true;
            case TRANSACTION_startChannel:
                data.enforceInterface(DESCRIPTOR);
                // Nine values are read inline in parameter order: host, four ints, a boolean, two
                // ints and a final boolean. Adding or reordering a startChannel parameter means
                // changing this read sequence and the caller's write sequence together.
                _result2 = startChannel(data.readString(), data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readInt() != 0, data.readInt(), data.readInt(), data.readInt() != 0);
                reply.writeNoException();
                reply.writeInt(_result2);
                return true;
            case TRANSACTION_setEncryption:
                data.enforceInterface(DESCRIPTOR);
                _result2 = setEncryption(data.readInt() != 0);
                reply.writeNoException();
                reply.writeInt(_result2);
                return true;
            // Binder's built-in query for the interface name. It reads no token and just replies
            // with DESCRIPTOR.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            // The same flag-then-object convention as the Opus configuration, including passing
            // null through when the flag is 0.
            case TRANSACTION_setSilkCodecConfiguration:
                SilkCodecConfiguration _arg06;
                data.enforceInterface(DESCRIPTOR);
                if (data.readInt() != 0) {
                    _arg06 = (SilkCodecConfiguration) SilkCodecConfiguration.CREATOR.createFromParcel(data);
                } else {
                    _arg06 = null;
                }
                setSilkCodecConfiguration(_arg06);
                reply.writeNoException();
                return true;
            case TRANSACTION_stopPlayFile:
                data.enforceInterface(DESCRIPTOR);
                _result2 = stopPlayFile();
                reply.writeNoException();
                reply.writeInt(_result2);
                return true;
            case TRANSACTION_stopChannel:
                data.enforceInterface(DESCRIPTOR);
                _result2 = stopChannel(data.readInt());
                reply.writeNoException();
                reply.writeInt(_result2);
                return true;
            case TRANSACTION_isLoudspeaker:
                data.enforceInterface(DESCRIPTOR);
                // The loudspeaker state goes out as 1 or 0 in the same way as isFilePlaying.
                _result = isLoudspeaker();
                reply.writeNoException();
                if (_result) {
                    _result2 = 1;
                } else {
                    _result2 = 0;
                }
                reply.writeInt(_result2);
                return true;
            // Codes not listed here go to Binder's own handling, which covers its built-in
            // transactions and returns false for unknown codes.
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
