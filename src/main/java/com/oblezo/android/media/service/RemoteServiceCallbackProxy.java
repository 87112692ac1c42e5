/*
 * Sends channel activity changes to a callback living in another process. Stub.asInterface returns
 * this wrapper for a remote binder, and each call writes the interface token, the channel id and
 * then the flag as 1 or 0, the order in which Stub.onTransact reads them.
 */
package com.oblezo.android.media.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class RemoteServiceCallbackProxy implements IRemoteServiceCallback {
   private final IBinder remote;

   RemoteServiceCallbackProxy(IBinder remote) {
      this.remote = remote;
   }

   @Override
   public IBinder asBinder() {
      return this.remote;
   }

   @Override
   public void channelNotActive(int channelId, boolean notActive) throws RemoteException {
      Parcel data = Parcel.obtain();
      try {
         data.writeInterfaceToken(IRemoteServiceCallback.Stub.DESCRIPTOR);
         data.writeInt(channelId);
         data.writeInt(notActive ? 1 : 0);
         // one-way: the service does not wait for the client
         this.remote.transact(IRemoteServiceCallback.Stub.TRANSACTION_channelNotActive, data, null, IBinder.FLAG_ONEWAY);
      } finally {
         data.recycle();
      }
   }
}
