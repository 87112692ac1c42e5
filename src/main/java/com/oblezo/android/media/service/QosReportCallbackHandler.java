/*
 * Receives quality scores from the engine, reduces each score to a level from 0 to 3, and forwards
 * that level to every entry in AudioEngineService.qosCallbacks whose channel matches.
 */
package com.oblezo.android.media.service;

import android.os.RemoteException;

import com.ixlator.android.media.auxiliary.QoSReportWrapperCallbackAC;
import com.oblezo.log.LogUtils;

import java.util.Iterator;

final class QosReportCallbackHandler implements QoSReportWrapperCallbackAC {
   final AudioEngineService audioEngineService;

   QosReportCallbackHandler(AudioEngineService service) {
      this.audioEngineService = service;
   }

   @Override
   public final void QoSReportWrapperCallback(int channelId, int score) {
      LogUtils.logDebug("AudioEngineService", "QoSReportWrapperCallback: channel " + channelId + ", score: " + score);
      // Map the score to a quality level from 0 to 3
      int qualityLevel;
      // The thresholds are strict comparisons: 76 gives 3, 75 and 51 give 2, 50 and 26 give 1, and
      // 25 or any negative score gives 0.
      if(score > 75) {
         qualityLevel = 3;
      } else if(score > 50) {
         qualityLevel = 2;
      } else if(score > 25) {
         qualityLevel = 1;
      } else {
         qualityLevel = 0;
      }

      Iterator iterator = AudioEngineService.qosCallbacks.iterator();

      while(true) {
         while(iterator.hasNext()) {
            QosCallbackEntry entry = (QosCallbackEntry)iterator.next();
            if(entry.channelId == channelId) {
               try {
                  entry.callback.QoSReportWrapperCallback(channelId, qualityLevel);
               } catch (RemoteException e) {
                  LogUtils.logDebug("AudioEngineService", "oops: " + e.getMessage());
               }
            }
         }

         return;
      }
   }
}
