/*
 * Binder callback through which the audio service reports whether Bluetooth can carry call audio;
 * AcAudioManager subclasses Stub, whose onTransact unpacks each incoming call and invokes
 * AudioRoutesWrapperCallback. Within one process, asInterface returns the local object; otherwise
 * it wraps the binder in AudioRoutesCallbackProxy.
 */
package com.oblezo.android.media.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback told whether a Bluetooth headset is available as an audio route.
 */
public interface IAudioRoutesCallback extends IInterface {
   void AudioRoutesWrapperCallback(boolean bluetoothAvailable) throws RemoteException;

   abstract class Stub extends Binder implements IAudioRoutesCallback {
      static final String DESCRIPTOR = "com.oblezo.android.media.service.IAudioRoutesCallback";
      static final int TRANSACTION_AudioRoutesWrapperCallback = 1;

      public Stub() {
         // Registering this object under the descriptor lets queryLocalInterface find it, so
         // asInterface skips the proxy in-process.
         this.attachInterface(this, DESCRIPTOR);
      }

      public static IAudioRoutesCallback asInterface(IBinder binder) {
         if (binder == null) {
            return null;
         }
         IInterface local = binder.queryLocalInterface(DESCRIPTOR);
         if (local instanceof IAudioRoutesCallback) {
            return (IAudioRoutesCallback) local;
         }
         return new AudioRoutesCallbackProxy(binder);
      }

      @Override
      public IBinder asBinder() {
         return this;
      }

      @Override
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         switch (code) {
         case TRANSACTION_AudioRoutesWrapperCallback:
            // Throws SecurityException when the parcel was written for another descriptor.
            data.enforceInterface(DESCRIPTOR);
            // The boolean arrives as an int; any non-zero value means available.
            this.AudioRoutesWrapperCallback(data.readInt() != 0);
            return true;
         // Answers a caller asking which interface this binder implements.
         case INTERFACE_TRANSACTION:
            reply.writeString(DESCRIPTOR);
            return true;
         default:
            return super.onTransact(code, data, reply, flags);
         }
      }
   }
}
