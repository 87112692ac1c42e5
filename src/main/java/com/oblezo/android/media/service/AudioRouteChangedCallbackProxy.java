/*
 * Sends route changes to a callback living in another process. Stub.asInterface returns this
 * wrapper for a remote binder, and each call writes the interface token and then the route, the
 * order in which Stub.onTransact reads them.
 */
package com.oblezo.android.media.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class AudioRouteChangedCallbackProxy implements IAudioRouteChangedCallback {
   private final IBinder remote;

   AudioRouteChangedCallbackProxy(IBinder remote) {
      this.remote = remote;
   }

   @Override
   public IBinder asBinder() {
      return this.remote;
   }

   @Override
   public void AudioRouteChangeWrapperCallback(int route) throws RemoteException {
      Parcel data = Parcel.obtain();
      try {
         data.writeInterfaceToken(IAudioRouteChangedCallback.Stub.DESCRIPTOR);
         data.writeInt(route);
         // one-way: the service does not wait for the client
         this.remote.transact(IAudioRouteChangedCallback.Stub.TRANSACTION_AudioRouteChangeWrapperCallback, data, null, IBinder.FLAG_ONEWAY);
      } finally {
         // Returns the pooled Parcel even when transact throws.
         data.recycle();
      }
   }
}
