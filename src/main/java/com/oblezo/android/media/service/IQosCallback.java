/*
 * Defines the one-method binder contract through which the audio service pushes a quality level
 * for a channel. It also nests the Stub that turns incoming transactions into calls of that
 * method. A caller holding only an IBinder gets an IQosCallback from Stub.asInterface: the local
 * object when the binder lives in the same process, or otherwise a QosCallbackProxy that marshals
 * the two ints.
 */
package com.oblezo.android.media.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IQosCallback extends IInterface {
   /**
    * qualityLevel runs from 0 to 3, as computed by QosReportCallbackHandler from the engine's
    * score.
    */
   void QoSReportWrapperCallback(int channelId, int qualityLevel) throws RemoteException;

   /**
    * The binder stub that clients extend (IQosCallback$Stub.java holds a copy, left out of the
    * build: its class name is this one's).
    */
   abstract class Stub extends Binder implements IQosCallback {
      private static final String DESCRIPTOR = "com.oblezo.android.media.service.IQosCallback";
      static final int TRANSACTION_QoSReportWrapperCallback = 1;

      public Stub() {
         this.attachInterface(this, "com.oblezo.android.media.service.IQosCallback");
      }

      public static IQosCallback asInterface(IBinder binder) {
         Object callback;
         if(binder == null) {
            callback = null;
         } else {
            IInterface localInterface = binder.queryLocalInterface("com.oblezo.android.media.service.IQosCallback");
            if(localInterface != null && localInterface instanceof IQosCallback) {
               callback = (IQosCallback)localInterface;
            } else {
               callback = new QosCallbackProxy(binder);
            }
         }

         return (IQosCallback)callback;
      }

      @Override
      public IBinder asBinder() {
         return this;
      }

      @Override
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         boolean handled = true;
         switch(code) {
         case 1:
            // enforceInterface rejects a parcel whose token does not match the descriptor. The two
            // ints are then read in the order the proxy writes them: channel id first, then level.
            data.enforceInterface("com.oblezo.android.media.service.IQosCallback");
            this.QoSReportWrapperCallback(data.readInt(), data.readInt());
            break;
         case 1598968902:
            reply.writeString("com.oblezo.android.media.service.IQosCallback");
            break;
         default:
            handled = super.onTransact(code, data, reply, flags);
         }

         return handled;
      }
   }
}

