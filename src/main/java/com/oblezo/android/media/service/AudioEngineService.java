/*
 * Ties the audio engine's lifetime to the service's: onCreate starts the engine, hooks the QoS
 * handler and only then builds the binder that onBind returns, and onDestroy undoes these steps in
 * reverse before wiping the shared callback fields. The two route wrappers read their client
 * callback from a static volatile field on each event, so a callback set or cleared later takes
 * effect at the next event.
 */
package com.oblezo.android.media.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.ixlator.android.media.auxiliary.AudioRouteChangeWrapperCallbackAC;
import com.ixlator.android.media.auxiliary.AudioRoutesWrapperCallbackAC;
import com.oblezo.android.media.AudioEngine;
import com.oblezo.android.media.RTPChannelNotActive;
import com.oblezo.log.LogUtils;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Android service in which the audio engine runs. It starts the engine when created and stops
 * it when destroyed; clients bind it and talk to AudioEngineServiceStub. The engine's callbacks
 * arrive at the wrappers and handlers below, which relay them to the client callbacks held in the
 * static fields.
 */
public class AudioEngineService extends Service {
   private static final String TAG = "AudioEngineService";

   /**
    * Static and volatile, so they are shared within the package and read on whatever thread an
    * engine event arrives; each is null until set and is reset to null in onDestroy.
    */
   static volatile IAudioRouteChangedCallback iAudioRouteChangedCallback;
   static volatile IAudioRoutesCallback iAudioRoutesCallback;
   static volatile IRemoteServiceCallback rtpChannelServiceCallback;
   /**
    * Copy-on-write, so an iteration walks a fixed snapshot even while entries are added or removed
    * on other threads.
    */
   static final List<QosCallbackEntry> qosCallbacks = new CopyOnWriteArrayList<>();

   final AudioRouteChangeWrapperCallbackAC audioRouteChangeWrapperCallbackAC = new AudioRouteChangeWrapperCallbackAC() {
      @Override
      public void AudioRouteChangeWrapperCallback(int route) {
         // Read once into a local, so that onDestroy nulling the field between the check and the
         // call cannot cause a NullPointerException.
         IAudioRouteChangedCallback callback = iAudioRouteChangedCallback;
         if (callback != null) {
            try {
               callback.AudioRouteChangeWrapperCallback(route);
            } catch (RemoteException e) {
               // The client's end of the binder failed, such as when its process has died; the
               // event is dropped and the field is left unchanged.
               LogUtils.logDebug(TAG, "route client gone: " + e.getMessage());
            }
         }
      }
   };

   final AudioRoutesWrapperCallbackAC audioRoutesWrapperCallbackAC = new AudioRoutesWrapperCallbackAC() {
      @Override
      public void AudioRoutesWrapperCallback(boolean bluetoothAvailable) {
         IAudioRoutesCallback callback = iAudioRoutesCallback;
         if (callback != null) {
            try {
               callback.AudioRoutesWrapperCallback(bluetoothAvailable);
            } catch (RemoteException e) {
               LogUtils.logDebug(TAG, "routes client gone: " + e.getMessage());
            }
         }
      }
   };

   final RTPChannelNotActive rtpChannelJniCallback = new RtpChannelNotActiveHandler(this);
   private final QosReportCallbackHandler qosReportCallbackHandler = new QosReportCallbackHandler(this);
   private AudioEngineServiceStub binder;

   @Override
   public void onCreate() {
      super.onCreate();
      LogUtils.logInfo(TAG, "starting the audio engine");
      AudioEngine.startEngine(getApplicationContext());
      AudioEngine.registerQoSReportCallback(qosReportCallbackHandler);
      // Built last, after the engine is running and the QoS handler is in place; onBind, which
      // Android calls only after onCreate, returns this one instance.
      binder = new AudioEngineServiceStub(this);
   }

   @Override
   public IBinder onBind(Intent intent) {
      return binder;
   }

   @Override
   public void onDestroy() {
      LogUtils.logInfo(TAG, "stopping the audio engine");
      // Teardown runs in the reverse order of onCreate: the QoS handler is removed before the
      // engine stops.
      AudioEngine.removeQoSReportCallback();
      AudioEngine.stopEngine();
      // Clearing these here keeps a later service instance from relaying events to clients of this
      // one.
      qosCallbacks.clear();
      iAudioRouteChangedCallback = null;
      iAudioRoutesCallback = null;
      rtpChannelServiceCallback = null;
      super.onDestroy();
   }

   /** Drops every QoS callback registered for the channel. */
   void removeCallback(int channelId) {
      // Copy-on-write iterators do not support remove, so each match is removed through the list,
      // while the iterator keeps walking its snapshot and so sees every entry for the channel,
      // duplicates included.
      for (Iterator<QosCallbackEntry> it = qosCallbacks.iterator(); it.hasNext();) {
         QosCallbackEntry entry = it.next();
         if (entry.channelId == channelId) {
            qosCallbacks.remove(entry);
         }
      }
   }
}
