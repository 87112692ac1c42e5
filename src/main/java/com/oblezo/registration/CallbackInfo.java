/*
 * Handles the transaction callbacks for INFO requests sent within a call, reading the CallSession
 * from each transaction's attachment. Proceeding timeouts, response timeouts and transport errors
 * are only logged. A 401 or 407 response makes the session's dialog build an authorized copy of
 * the request, which is sent in a new client transaction. That transaction gets the same callbacks
 * and session, so a further challenge comes back through this same path.
 */
package com.oblezo.registration;

import com.oblezo.log.LogUtils;
import com.oblezo.sip.stack.TransportException;
import com.oblezo.sip.dialog.Dialog2;
import com.oblezo.sip.stack.message.CallEndReason;
import com.oblezo.sip.stack.message.SipRequest;
import com.oblezo.tls.TransportInfo;
import com.oblezo.transaction.ClientTransaction;
import com.oblezo.transaction.TransactionCallbacks;

final class CallbackInfo implements TransactionCallbacks
{
   private static final String TAG = "CTcbckInfo";

   @Override
   public final void onProceedingTimeout(ClientTransaction transaction)
   {
      CallSession session = (CallSession) transaction.getAttachment();
      LogUtils.logError(TAG, "INFO proceeding timeout " + session);
   }

   @Override
   public final void onResponse(ClientTransaction transaction, CallEndReason response, TransportInfo transportInfo)
   {
      CallSession session = (CallSession) transaction.getAttachment();
      LogUtils.logDebug(TAG, "INFO response " + response.toLogString(true) + session);
      int statusCode = response.getStatusCode();
      // Only the two challenge codes trigger a resend; every other status, including errors, ends
      // here after the debug log.
      if (statusCode == 401 || statusCode == 407)
      {
         // Authentication Required ... Add credentials and try again
         try
         {
            Dialog2 dialog = session.dialog;
            SipRequest request = dialog.createAuthorizedRequest(transaction.getRequest(), response);
            if (request != null)
            {
               // Handing over the current callbacks and the session as attachment lets the retried
               // transaction resolve its session the same way as this one.
               dialog.createClientTransaction(request, transaction.getCallbacks(), session);
            } else
            {
               LogUtils.logWarn(TAG, "Can't rebuild INFO with authentication");
            }
         } catch (TransportException err)
         {
            LogUtils.logErrorException(TAG, "Error during rebuilding INFO with authentication", err);
         }
      }
   }

   @Override
   public final void onTransportError(ClientTransaction transaction, Throwable exception)
   {
      CallSession session = (CallSession) transaction.getAttachment();
      LogUtils.logError(TAG, "INFO transport error " + session);
   }

   @Override
   public final boolean acceptRequest(SipRequest request, TransportInfo transportInfo)
   {
      // Every request is accepted; the transport info is not consulted.
      return true;
   }

   @Override
   public final void onResponseTimeout(ClientTransaction transaction)
   {
      CallSession session = (CallSession) transaction.getAttachment();
      LogUtils.logError(TAG, "INFO response timeout " + session);
   }
}
