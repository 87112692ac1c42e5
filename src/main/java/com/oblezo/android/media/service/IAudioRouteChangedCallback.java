/*
 * Declares the one-method route-changed callback and its Stub, the receiving side. A client
 * subclasses Stub and implements the method, and the service reaches it through asInterface, which
 * gives a proxy for remote binders. onTransact checks the interface token before reading the
 * route, so a Parcel written for another interface throws instead of being misread as a route.
 */
package com.oblezo.android.media.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback told the route that the audio took: 0 receiver, 1 speaker, 2 Bluetooth.
 */
public interface IAudioRouteChangedCallback extends IInterface {
   void AudioRouteChangeWrapperCallback(int route) throws RemoteException;

   abstract class Stub extends Binder implements IAudioRouteChangedCallback {
      static final String DESCRIPTOR = "com.oblezo.android.media.service.IAudioRouteChangedCallback";
      static final int TRANSACTION_AudioRouteChangeWrapperCallback = 1;

      public Stub() {
         // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface finds
         // it in the same process and the proxy is skipped.
         this.attachInterface(this, DESCRIPTOR);
      }

      /**
       * Gives back the object itself when caller and service share a process, and a marshalling proxy
       * otherwise. A null binder gives null.
       */
      public static IAudioRouteChangedCallback asInterface(IBinder binder) {
         if (binder == null) {
            return null;
         }
         IInterface local = binder.queryLocalInterface(DESCRIPTOR);
         if (local instanceof IAudioRouteChangedCallback) {
            return (IAudioRouteChangedCallback) local;
         }
         return new AudioRouteChangedCallbackProxy(binder);
      }

      @Override
      public IBinder asBinder() {
         return this;
      }

      @Override
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         switch (code) {
         case TRANSACTION_AudioRouteChangeWrapperCallback:
            data.enforceInterface(DESCRIPTOR);
            this.AudioRouteChangeWrapperCallback(data.readInt());
            return true;
         // INTERFACE_TRANSACTION is the framework's query for the interface name, and answering
         // with DESCRIPTOR lets callers check which interface they hold.
         case INTERFACE_TRANSACTION:
            reply.writeString(DESCRIPTOR);
            return true;
         default:
            return super.onTransact(code, data, reply, flags);
         }
      }
   }
}
