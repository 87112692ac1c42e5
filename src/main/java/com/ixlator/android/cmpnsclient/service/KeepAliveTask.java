/*
 * Runs once, after the keep-alive timeout. If no "{}" reply has set the handler's ack flag since
 * the last check, it closes the connection; otherwise it clears the flag for the next round.
 */
package com.ixlator.android.cmpnsclient.service;

import java.util.TimerTask;

import com.ixlator.android.cmpnsclient.util.Logger2;

final class KeepAliveTask
  extends TimerTask
{
  final PushMessageHandler handler;
  
  KeepAliveTask(PushMessageHandler messageHandler)
  {
    handler = messageHandler;
  }
  
  @Override
  public final void run()
  {
    if (!handler.keepAliveAck) {
      Logger2.debug("PushMessageHandler", "keepAliveCheck falied");
      handler.closeConnection();
    }
    else
    {
      handler.keepAliveAck = false;
    }
    // Clearing the timer lets sendKeepAlive schedule the next check.
    handler.keepAliveTimer = null;
  }
}
