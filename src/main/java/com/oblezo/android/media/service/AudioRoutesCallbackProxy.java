/*
 * Sends Bluetooth availability to a callback living in another process. Stub.asInterface returns
 * this wrapper for a remote binder, and each call writes the interface token and then the flag as
 * an int.
 */
package com.oblezo.android.media.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class AudioRoutesCallbackProxy implements IAudioRoutesCallback {
   private final IBinder remote;

   AudioRoutesCallbackProxy(IBinder remote) {
      this.remote = remote;
   }

   @Override
   public IBinder asBinder() {
      return this.remote;
   }

   @Override
   public void AudioRoutesWrapperCallback(boolean bluetoothAvailable) throws RemoteException {
      Parcel data = Parcel.obtain();
      try {
         data.writeInterfaceToken(IAudioRoutesCallback.Stub.DESCRIPTOR);
         // The Parcel carries the boolean as 1 or 0, and the stub reads any nonzero int as true.
         data.writeInt(bluetoothAvailable ? 1 : 0);
         // one-way: the service does not wait for the client
         this.remote.transact(IAudioRoutesCallback.Stub.TRANSACTION_AudioRoutesWrapperCallback, data, null, IBinder.FLAG_ONEWAY);
      } finally {
         data.recycle();
      }
   }
}
