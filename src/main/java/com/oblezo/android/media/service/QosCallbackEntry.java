package com.oblezo.android.media.service;

/**
 * A client's QoS callback for one channel, as the audio service holds it.
 */
final class QosCallbackEntry {
   final AudioEngineService audioEngineService;
   int channelId;
   IQosCallback callback;

   QosCallbackEntry(AudioEngineService service) {
      this.audioEngineService = service;
   }
}
