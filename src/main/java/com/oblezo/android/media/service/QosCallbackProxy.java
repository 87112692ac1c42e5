/*
 * Client-side marshaller for IQosCallback. It writes the interface token and both ints in the
 * order onTransact reads them, then sends transaction 1.
 */
package com.oblezo.android.media.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class QosCallbackProxy implements IQosCallback {
   private IBinder remote;

   QosCallbackProxy(IBinder remote) {
      this.remote = remote;
   }

   @Override
   public final IBinder asBinder() {
      return this.remote;
   }

   @Override
   public final void QoSReportWrapperCallback(int channelId, int qualityLevel) throws RemoteException {
      Parcel data = Parcel.obtain();

      try {
         data.writeInterfaceToken("com.oblezo.android.media.service.IQosCallback");
         data.writeInt(channelId);
         data.writeInt(qualityLevel);
         // Flag 1 makes the call one-way, so no reply parcel is used and the caller does not wait
         // for the callee to finish.
         this.remote.transact(1, data, (Parcel)null, 1);
      } finally {
         data.recycle();
      }

   }
}
