/*
 * Engine-side listener that passes channel-inactivity events to the client stored in
 * AudioEngineService.rtpChannelServiceCallback by setChannelNotActive.
 */
package com.oblezo.android.media.service;

import android.os.RemoteException;

import com.oblezo.android.media.RTPChannelNotActive;
import com.oblezo.log.LogUtils;

final class RtpChannelNotActiveHandler implements RTPChannelNotActive {
   final AudioEngineService audioEngineService;

   RtpChannelNotActiveHandler(AudioEngineService service) {
      this.audioEngineService = service;
   }

   @Override
   public final void channelNotActive(int channelId, boolean notActive) {
      LogUtils.logDebug("AudioEngineService", "Channel not active callback");
      // Events that arrive before any client is stored are dropped. A RemoteException from the
      // client is ignored, and the method returns normally.
      if(AudioEngineService.rtpChannelServiceCallback != null) {
         try {
            AudioEngineService.rtpChannelServiceCallback.channelNotActive(channelId, notActive);
         } catch (RemoteException e) {
            ;
         }
      }

   }
}
