/*
 * Lets a client of the media service be told, over Binder, when a channel goes quiet or active
 * again. Stub receives transaction 1 and turns its parcel into a channelNotActive call.
 * asInterface gives callers an object to call through: the Stub itself when it lives in the same
 * process, otherwise a RemoteServiceCallbackProxy around the binder.
 */
package com.oblezo.android.media.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback told when a channel stops receiving RTP (notActive true) and when it receives again.
 */
public interface IRemoteServiceCallback extends IInterface {
   void channelNotActive(int channelId, boolean notActive) throws RemoteException;

   abstract class Stub extends Binder implements IRemoteServiceCallback {
      static final String DESCRIPTOR = "com.oblezo.android.media.service.IRemoteServiceCallback";
      static final int TRANSACTION_channelNotActive = 1;

      public Stub() {
         this.attachInterface(this, DESCRIPTOR);
      }

      public static IRemoteServiceCallback asInterface(IBinder binder) {
         if (binder == null) {
            return null;
         }
         // Only a binder in the same process answers with its Stub, so those calls skip parceling
         // altogether.
         IInterface local = binder.queryLocalInterface(DESCRIPTOR);
         if (local instanceof IRemoteServiceCallback) {
            return (IRemoteServiceCallback) local;
         }
         return new RemoteServiceCallbackProxy(binder);
      }

      @Override
      public IBinder asBinder() {
         return this;
      }

      @Override
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         switch (code) {
         case TRANSACTION_channelNotActive:
            data.enforceInterface(DESCRIPTOR);
            // The parcel must hold the channel id first, then the flag as an int, where any
            // nonzero value means true.
            this.channelNotActive(data.readInt(), data.readInt() != 0);
            return true;
         case INTERFACE_TRANSACTION:
            reply.writeString(DESCRIPTOR);
            return true;
         default:
            // Any other code goes to Binder's own default handling.
            return super.onTransact(code, data, reply, flags);
         }
      }
   }
}
