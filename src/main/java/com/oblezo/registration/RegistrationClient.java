/*
 * Keeps one account registered with its SIP registrar. It builds REGISTER requests that share one
 * Call-ID and From tag and use an increasing CSeq, sends them in client transactions, and handles
 * the outcome as those transactions' callbacks. A 2xx schedules a refresh at three quarters of the
 * granted expiry and updates GRUU, routes and paths. A first 401/407 for a sent request is
 * answered with credentials for the challenged realm. Other failures, timeouts and transport
 * errors report a failed login and schedule a relogin. The authPending, registering and closed
 * flags and the one pending refresh task link sendRegister, onResponse, logout and close2, while
 * the static setters configure every instance at once.
 */
package com.oblezo.registration;

import com.oblezo.log.LogUtils;
import com.oblezo.sip.stack.TransportException;
import com.oblezo.sip.dialog.DialogUtils;
import com.oblezo.sip.message.AuthorizationHeader;
import com.oblezo.sip.stack.message.CSeqHeader;
import com.oblezo.sip.stack.message.CallEndReason;
import com.oblezo.sip.stack.message.ContactHeader;
import com.oblezo.sip.stack.message.ExpiresHeader;
import com.oblezo.sip.stack.message.FromHeader;
import com.oblezo.sip.message.FromHeaderWithTag;
import com.oblezo.sip.message.PathHeader;
import com.oblezo.sip.message.ProxyAuthenticateHeader;
import com.oblezo.sip.message.ProxyAuthorizationHeader;
import com.oblezo.sip.stack.message.SipHeader;
import com.oblezo.sip.stack.message.SipRequest;
import com.oblezo.sip.stack.message.SipUriBuilder;
import com.oblezo.sip.stack.message.ToHeader;
import com.oblezo.sip.message.WwwAuthenticateHeader;
import com.oblezo.sip.message.auth.AuthCredentials;
import com.oblezo.sip.message.auth.AuthRequestParams;
import com.oblezo.sip.message.auth.DigestChallenge;
import com.oblezo.sip.stack.message.RouteHeader;
import com.oblezo.sip.stack.util.MessageFactory;
import com.oblezo.sip.util.ScheduledTask;
import com.oblezo.sip.stack.util.Scheduler;
import com.oblezo.stun.StunRequest;
import com.oblezo.tls.ConnectionListener;
import com.oblezo.tls.ListenEndpoint;
import com.oblezo.tls.TransportInfo;
import com.oblezo.tls.TransportManager;
import com.oblezo.tls.TransportType;
import com.oblezo.tls.UdpListenPoint;
import com.oblezo.tls.UdpTransport;
import com.oblezo.transaction.ClientTransaction;
import com.oblezo.transaction.TransactionCallbacks;
import com.oblezo.transaction.TransactionRegistry;
import com.oblezo.transaction.TransactionState;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

import org.xbill.DNS.Lookup;

public final class RegistrationClient implements TransactionCallbacks, ConnectionListener
{
   private static final String TAG = "MVRegClnt";

   /**
    * Zero disables the UDP keep-alive task. The value is passed to Scheduler.schedule unscaled,
    * like tcpReloginDelayMs, so it is read in the same unit.
    */
   private static int keepAliveInterval = 0;
   /**
    * Response codes for which scheduleRelogin schedules nothing. Timeouts and transport errors
    * arrive there as code 0, so listing 0 suppresses their relogins too. A null array is
    * tolerated.
    */
   private static int[] failureStatusCodes = new int[0];
   /**
    * When set, the account's pre-configured Route and Path are added to each REGISTER, and the
    * routes and paths of a 401/407 response are applied to the account before the challenge is
    * answered.
    */
   private static boolean routeUpdateEnabled;
   /**
    * When set, each final response over TCP or TLS registers this client with TransportManager, so
    * that a closed connection leads to onClosed and a relogin.
    */
   private static boolean connectionCloseCallback;
   private static int tcpReloginDelayMs = 1000;
   /**
    * Relogin delay in seconds, used only while retryIntervals is empty.
    */
   private static int reloginDelaySec = 20;
   /**
    * Delays (seconds) of the relogins after one failure, two, ...; the last one repeats. Empty
    * keeps reloginDelaySec.
    */
   private static int[] retryIntervals = new int[0];
   /**
    * When non-null, each Contact gets an empty display name and a +sip.instance parameter. regId
    * is only added by sendRegister, and only when this is set.
    */
   private static String sipInstanceId;
   private static String regId;
   /**
    * Refresh interval in seconds; any non-zero value replaces the computed refresh time, including
    * its 10-second minimum.
    */
   private static int fixedResendInterval = 0;

   /**
    * Incremented by each createRegisterRequest call, credential retries included, so every request
    * under this Call-ID gets a higher CSeq than the one before.
    */
   private long cseq;
   /** relogins since the last successful REGISTER */
   private int failedLogins;
   /**
    * Set by sendRegister and cleared once handleAuthChallenge has sent credentials. A 401/407 that
    * arrives while it is clear is treated as a failed login, so each REGISTER gets only one
    * authenticated retry.
    */
   private boolean authPending;
   /**
    * True from sendRegister until handleRegisterResult; waitForRegistration blocks only while it
    * is set.
    */
   private boolean registering;
   private boolean closed;
   /**
    * Whether the last sendRegister sent a REGISTER rather than an un-REGISTER; read by
    * isRegisterPending.
    */
   private boolean initialLogin;
   /**
    * Most recent Authorization or Proxy-Authorization header. sendRegister attaches it to later
    * requests, and scheduleRelogin drops it so that the next attempt obtains a fresh challenge.
    */
   private SipHeader authorization;
   private KeepAliveTask keepAliveTask;
   private ReregisterTask reregisterTask;
   private FromHeader fromHeader;
   private SipUriBuilder registrarUri;
   private ClientTransaction clientTransaction;
   /**
    * Time of the last sendRegister in milliseconds. A challenge that arrives more than 350 s after
    * it is not answered.
    */
   private long lastRegisterTime;
   /**
    * Public address found by STUN. It is looked up at most once per client and then used in every
    * Contact.
    */
   private InetSocketAddress mappedAddress;
   private final String fromTag;
   private final String callId;
   private final Account2 account;
   private RegistrationManager registrationManager;
   int[] statusCodes = new int[0];

   /**
    * Call-ID and From tag are created once here and shared by every REGISTER this client sends.
    * From reuses the registrar URI with only the host replaced by the account domain; the clone
    * keeps the user, which registrarUri then drops.
    */
   RegistrationClient(Account2 account) throws TransportException
   {
      this.account = account;
      callId = IdGenerator.generateCallId(account.getUserName());
      fromTag = IdGenerator.generateTag();
      cseq = 100;
      registrarUri = new SipUriBuilder(account.getRegistrarUri());
      registrarUri.setScheme("sip");
      SipUriBuilder fromUri = (SipUriBuilder) registrarUri.clone();
      fromUri.setHost(account.getDomain());
      fromHeader = new FromHeader(account.getDisplayName(), fromUri);
      // RFC 3261 10.2: the REGISTER's Request-URI names the registrar only, without the user
      registrarUri.setUser(null);

      registrationManager = RegistrationManager.getInstance();

      LogUtils.logDebug(TAG, "Going to update last client");

      LogUtils.logDebug(TAG, "CREATED " + toString());
   }

   /**
    * @return Keep-alive interval.
    */
   public static int getKeepAliveInterval()
   {
      return keepAliveInterval;
   }

   /**
    * Resolves the transport again on each call (for each send, for keep-alive start and for each
    * keep-alive), either from the account's fixed transport or from its outbound proxy and the
    * registrar URI.
    */
   private static TransportInfo resolveTransport(Account2 account, SipUriBuilder registrar) throws TransportException
   {
      TransportInfo transport;
      if (!account.isUseFixedTransport())
      {
         transport = TransportManager.resolve(account.getOutboundProxy(), registrar);
      }
      else
      {
         transport = account.getFixedTransportInfo(); // Use transport defined for the specific account
      }
      return transport;
   }

   /**
    * Builds the suffix for the send log line; any failure yields an empty string, so building the
    * log text cannot throw.
    */
   private static String describeCallId(SipRequest register)
   {
      String callId;
      try
      {
         callId = " Call-Id: " + register.getCallId() + " CSeq: " + register.getCSeq().getSequenceNumber();
      } catch (Throwable ex)
      {
         LogUtils.logErrorException(TAG, "cannot get CallId: and CSeq:", ex);
         callId = "";
      }
      return callId;
   }

   /**
    * Sends one STUN request from the given UDP socket; the callback stores the mapped address in
    * the one-element array, which is read after execute(true) returns. The result is null when the
    * request throws or the callback stored nothing.
    */
   private static InetSocketAddress discoverMappedAddress(DatagramSocket udp, InetSocketAddress stunServer,
                                                          int timeouts)
   {
      final long connectionId = System.currentTimeMillis();
      final InetSocketAddress[] mappedAddressHolder = new InetSocketAddress[1];
      StunResultHolder callb = new StunResultHolder(connectionId, mappedAddressHolder);
      LogUtils.logDebug(TAG, "STUN client - send request how seen SIP host and port...");

      try
      {
         StunRequest stun = new StunRequest(udp, stunServer.getAddress(), stunServer.getPort(), callb, timeouts);
         stun.execute(true);
      } catch (Throwable ex)
      {
         LogUtils.logErrorException(TAG, "STUN client error (in SIP mapping)", ex);
         mappedAddressHolder[0] = null;
      }

      return mappedAddressHolder[0];
   }

   public static void setKeepAliveInterval(int keepAliveInterval)
   {
      RegistrationClient.keepAliveInterval = keepAliveInterval;
   }

   /**
    * Skipped once the client is closed. A response without Record-Route clears the account's
    * pre-configured routes instead of keeping the old ones.
    */
   private void updateRoutes(CallEndReason response)
   {
      if (!closed)
      {
         try
         {
            //Record-Route from registration response overrides preconf.route from account
            if (response.getRecordRoutes().length > 0)
            {
               RouteHeader[] update = MessageFactory.toRouteSet(response.getRecordRoutes(), false);
               account.setPreconfRoutes(update);
            } else
            {
               account.setPreconfRoutes((RouteHeader[]) null);
            }
         } catch (Throwable e)
         {
            LogUtils.logErrorException(TAG, "cannot update account preconf.routes ", e);
         }
      }
   }

   /**
    * Answers a 401 (WWW-Authenticate) or 407 (Proxy-Authenticate) with a fresh REGISTER that
    * carries a CSeq one higher and a matching credentials header. It throws TransportException
    * when the challenge header is missing, when the realm has no credentials on the account, or
    * when the challenged request had no Expires; onResponse turns that into a failed login without
    * a relogin. Unlike sendRegister, it runs no STUN lookup and adds no reg-id.
    */
   private synchronized void handleAuthChallenge(ExpiresHeader requestExpHeader, CallEndReason authResponse) throws TransportException
   {
      int statusCode = authResponse.getStatusCode();
      // Create next request using challenge ...

      // Digest challenge from the 401/407 response
      DigestChallenge digestChallenge;

      if (statusCode == 401)
      {
         WwwAuthenticateHeader wwwAuth = authResponse.getWwwAuthenticate();
         if (wwwAuth == null)
         {
            throw new TransportException("No WWWAuthenticate in response 401");
         }
         digestChallenge = (DigestChallenge) wwwAuth.getChallenge();
      } else
      { // 407
         ProxyAuthenticateHeader authHeader = authResponse.getProxyAuthenticate();
         if (authHeader == null)
         {
            throw new TransportException("No ProxyAuthenticate in response 407");
         }
         digestChallenge = (DigestChallenge) authHeader.getChallenge();
      }

      String realm = digestChallenge.getRealm();
      AuthCredentials creds = account.findRealm(realm);
      if (creds == null)
      {
         throw new TransportException("Unknown realm:" + realm);
      }

      if (requestExpHeader == null)
      {
         throw new TransportException("Previous REGISTER without Expires ?");
      }
      long expires = requestExpHeader.getDeltaSeconds();

      // Only whether the challenged request registered or unregistered carries over; a REGISTER
      // takes the account's current expiry again.
      SipRequest request = createRegisterRequest(expires != 0);

      TransportInfo transport;
      try
      {
         transport = resolveTransport(account, registrarUri);

         if (routeUpdateEnabled)
         {// if pre-conf. Account set Route
            if (account.hasPreRoute())
            {
               request.addHeader(account.getPreRoute());
            }
            if (account.hasPath())
            {
               //if pre-conf. Account set Path
               request.addHeader(account.getPath());
            }
         }

         ListenEndpoint lp = transport.getCurrentListenPoint();
         InetSocketAddress listenAddress = mappedAddress != null ? mappedAddress : lp.getSocketAddress();
         // The Contact transport is TLS only for a TLS listen point; every other listen point, TCP
         // included, produces a UDP Contact.
         TransportType ttype = lp.getTransport() == TransportType.TLS ? TransportType.TLS : TransportType.UDP;
         ContactHeader contact = TransportManager.createContact(ttype,
            listenAddress, account.getDomain());

         if (sipInstanceId != null)
         {
            contact.getAddress().setDisplayName("");
            contact.setParameter("+sip.instance", sipInstanceId);
         }
         request.addHeader(contact);
      } catch (Throwable err)
      {
         LogUtils.logErrorException(TAG, "cannot resolve dns", err);
         // A null transaction counts as a REGISTER in hasNonZeroExpires, so this path reports a
         // failure and schedules a relogin.
         onTransportError(null, err);
         return;
      }

      AuthRequestParams j2SECredentials = new AuthRequestParams(request, digestChallenge,
         creds.getUser(), creds.getPassword());

      if (statusCode == 401)
      {
         authorization = new AuthorizationHeader(j2SECredentials);
      } else
      { // 407
         authorization = new ProxyAuthorizationHeader(j2SECredentials);
      }

      request.addHeader(authorization, true);

      account.recordRequest("REGISTER", request);

      // Cleared before sending, so if the credentials are rejected with another 401/407,
      // onResponse takes the failure path instead of answering again.
      authPending = false;
      // After close2 or logout, only the credential retry of an un-REGISTER is still sent.
      if (closed && expires != 0)
      {
         LogUtils.logDebug(TAG, "only UnREGISTER can be send in closed state");
      } else
      {
         clientTransaction = ClientTransaction.create(request, transport, this, true, null);
         LogUtils.logDebug(TAG, "send register with authorization");
      }
   }

   /**
    * Clears registering and wakes any waiters first, for un-REGISTER results too. Only a REGISTER
    * result updates the account state. The UDP keep-alive starts only on the change from
    * unregistered to registered, only if no task exists and the interval is positive. The listener
    * hears of the change only while this client is the account's current client.
    */
   private void handleRegisterResult(boolean isRegister, boolean result, CallEndReason regResult)
   {
      registering = false;
      // wake threads waiting for the registration result
      synchronized (this)
      {
         notifyAll();
      }
      if (isRegister)
      {
         int prevRegistered = account.getRegistered();
         int registered = result ? 1 : 0;
         // start udp keep-alive task
         if (prevRegistered == 0 && registered == 1 && keepAliveInterval > 0 && keepAliveTask == null)
         {
            try
            {
               TransportInfo transportInfo = resolveTransport(account, registrarUri);
               if (transportInfo.getCurrentListenPoint().getTransport() == TransportType.UDP)
               {
                  keepAliveTask = new KeepAliveTask(this);
                  ScheduledTask task = new ScheduledTask(keepAliveTask, false);
                  Scheduler.schedule(task, keepAliveInterval);
               }
            } catch (Throwable e)
            {
               LogUtils.logErrorException(TAG, "Cannot start UdpKeepAliveTimerTask", e);
            }
         }
         account.setRegistered(registered);
         if (account.getCurrentClient() == this)
         {
            // The dialogs' listen points are reset from the last transaction's target only on the
            // change from unregistered to registered, and only if the manager asks for it.
            if (registered == 1 && prevRegistered == 0 && registrationManager.shouldResetDialogs())
            {
               LogUtils.logDebug(TAG, "reset dialogs listen points");
               DialogUtils.resetListenPoints(clientTransaction.getTarget().getListenPoints());
            }
            registrationManager.stateListener.onLoginStateChanged(account, registered, prevRegistered, regResult);
         }
      }
   }

   /**
    * Replaces the account's Path list with the one from the response, or clears it when the
    * response has none; failures are only logged.
    */
   private void updatePaths(CallEndReason regResponseRes)
   {
      try
      {
         if (regResponseRes.hasPath())
         {
            PathHeader[] dialogPath = regResponseRes.getPath();
            account.setPaths(dialogPath);
         } else
         {
            account.setPaths((PathHeader[]) null);
         }
      } catch (Throwable e)
      {
         LogUtils.logError(TAG, "cannot update account Path");
      }
   }

   public static void setRetryIntervals(int[] intervals)
   {
      retryIntervals = intervals;
   }

   public static void setReloginDelay(int delay)
   {
      reloginDelaySec = delay;
   }

   /**
    * Tells whether the transaction's request registered (non-zero Expires). A null transaction
    * counts as a REGISTER, so failures that happen before any transaction exists still lead to a
    * relogin. An Expires that cannot be read counts as an un-REGISTER.
    */
   private static boolean hasNonZeroExpires(ClientTransaction trans)
   {
      if (trans != null)
      {
         try
         {
            SipRequest request = trans.getRequest();
            ExpiresHeader expires = request.getExpires();
            return expires.getDeltaSeconds() != 0;
         } catch (TransportException ex)
         {
            LogUtils.logErrorException(TAG, "response timeout, can't check register expire ", ex);
            return false;
         }
      }
      return true;
   }

   /**
    * Schedules the next REGISTER after a failure unless the client is closed or the code is listed
    * in failureStatusCodes. With retryIntervals {5, 30, 120}, successive failures wait 5, 30, 120,
    * 120, ... seconds, because failedLogins is clamped to the last index; a successful REGISTER
    * resets the count to 0.
    */
   private void scheduleRelogin(int responseCode)
   {
      if (closed)
      {
         return; // No relogin once closed
      }

      boolean isMakeRelogin = true;

      if (failureStatusCodes != null)
      {
         for (int code : failureStatusCodes)
         {
            if (code == responseCode)
            {
               isMakeRelogin = false;
            }
         }
      }

      if (!isMakeRelogin)
      {
         LogUtils.logWarn(TAG, "proxy is failed, but we no make relogin for status code=" + responseCode);
      } else
      {
         int delaySec = retryIntervals.length == 0 ? reloginDelaySec
               : retryIntervals[Math.min(failedLogins++, retryIntervals.length - 1)];
         LogUtils.logError(TAG, "proxy is failed, relogin after " + delaySec + " sec");

         // Forget authentication parameters, new ones
         // must be acquired
         try
         {

            // Drops the account's auth state, refreshes the default DNS lookup and clears the
            // stored credentials, so the relogin starts unauthenticated and resolves the registrar
            // again.
            account.resetAuth();
            Lookup.refreshDefault();
            authorization = null;
         } catch (Throwable ex)
         {
            LogUtils.logErrorException(TAG, "rebuildTI error", ex);
         }
         // Cancelling first keeps at most one refresh or relogin task pending.
         cancelReregister();
         reregisterTask = new ReregisterTask(this);
         ScheduledTask relogTask = new ScheduledTask(reregisterTask, false);
         Scheduler.schedule(relogTask, delaySec * 1000L);
      }
   }

   @Override
   public final void onProceedingTimeout(ClientTransaction transaction)
   {
      // A proceeding timeout is handled exactly like a response timeout.
      onResponseTimeout(transaction);
   }

   @Override
   public final void onResponse(ClientTransaction transaction, CallEndReason reason, TransportInfo transportInfo)
   {
      int statusCode = reason.getStatusCode();
      // Provisional responses are ignored; each branch below handles a final response.
      if (statusCode >= 200)
      {
         if (connectionCloseCallback)
         {
            if (transportInfo.getCurrentTransport() == TransportType.TCP ||
               transportInfo.getCurrentTransport() == TransportType.TLS)
            {
               try
               {
                  TransportManager.onConnectionClosed(this, transportInfo);
               } catch (TransportException e)
               {
                  LogUtils.logErrorException(TAG, "cannot set connection closed callback", e);
               }
            }
         }
         SipRequest request = transaction.getRequest();
         boolean isRegisterRequest;
         ExpiresHeader reqExpires;
         try
         {
            reqExpires = request.getExpires();
         } catch (TransportException ex)
         {
            LogUtils.logErrorException(TAG, "can't get Expires from our REGISTER ", ex);
            reqExpires = null;
         }
         // An un-REGISTER, or a request whose Expires could not be read, counts as not
         // registering; such results change no login state and never cause a relogin.
         isRegisterRequest = (reqExpires != null && reqExpires.getDeltaSeconds() != 0);
         if (reason.isSuccess())
         {
            if (reqExpires != null && reqExpires.getDeltaSeconds() != 0)
            {
               long expires = -1L;
               try
               {
                  // Finds the response Contact that matches the sent one by host and user (a null
                  // user matches only a null user) and falls back to the top Contact. The expiry
                  // comes from that Contact's expires parameter, then from the Expires header, and
                  // otherwise from the account.
                  ContactHeader myContact = request.getContact();
                  ContactHeader[] contacts = reason.getContactHeaders();
                  ContactHeader contact = null;
                  SipUriBuilder myUri = myContact.getAddress().getUri();
                  String myUser = myUri.getUser();
                  String myHost = myUri.getHost();
                  for (int i = 0; i < contacts.length; i++)
                  {
                     contact = contacts[i];
                     SipUriBuilder uri = contact.getAddress().getUri();
                     String user = uri.getUser();
                     if (myHost.equals(uri.getHost()) &&
                        ((myUser != null) ? myUser.equals(user) : (user == null)))
                     {
                        break;
                     }
                     contact = null;
                  }
                  // update expire timeout
                  if (contact == null)
                  {
                     // our Contact not found in response - it is strange
                     LogUtils.logWarn(TAG, "Can't get Contact from response corresponding REGISTER contact, use top");
                     contact = reason.getContact();
                  }
                  if (contact.hasParameter("expires"))
                  {
                     expires = contact.getExpires();
                  } else if (reason.hasExpires())
                  {
                     ExpiresHeader expHeader = reason.getExpires();
                     expires = expHeader.getDeltaSeconds();
                  }
               } catch (TransportException e)
               {
                  LogUtils.logErrorException(TAG, "Can't get Expires from REGISTER OK:" + reason, e);
               }
               if (expires == -1)
               {
                  LogUtils.logWarn(TAG, "Proxy did not set expires in REGISTER response: " + reason);
                  expires = account.getExpires();
                  LogUtils.logDebug(TAG, "Get expires from phone account, expires (sec)=" + expires);
               }
               failedLogins = 0;
               // schedule the next REGISTER
               long timeout = (long) (expires * 0.75);
               if (timeout < 10)
               {
                  LogUtils.logWarn(TAG, "resendRegister is less than 10 second, set 10 second");
                  timeout = 10;
               }
               if (fixedResendInterval != 0)
               {
                  timeout = fixedResendInterval;
               }
               cancelReregister();
               reregisterTask = new ReregisterTask(this);
               LogUtils.logDebug(TAG, "Next REGISTER will be sent after " + timeout + " seconds");
               ScheduledTask reLogTask = new ScheduledTask(reregisterTask, false);
               Scheduler.schedule(reLogTask, timeout * 1000L);
            }
            // update GRUU
            try
            {
               // Both REGISTER and un-REGISTER successes copy the gr parameter of the top Contact
               // into the account.
               ContactHeader contact = reason.getContact();
               if (contact != null)
               {
                  String gruu = contact.getParameter("gr");
                  account.setGruu(gruu);
               }
            } catch (Throwable ex)
            {
               LogUtils.logErrorException(TAG, "cannot update ;gr= ", ex);
            }
            //update Routes
            updateRoutes(reason);
            updatePaths(reason);
            handleRegisterResult(isRegisterRequest, true, reason);
         } else if ((statusCode != 401 && statusCode != 407) || !authPending)
         {
            if (statusCode == 423)
            { // interval too small?
               // Used when the 423 response lacks a readable Min-Expires. The value is stored on
               // the account, and a REGISTER is sent right away without reporting a result or
               // scheduling a relogin.
               int minExpires = 180;
               try
               {
                  minExpires = (int) reason.getMinExpires().getDeltaSeconds();
               } catch (Throwable err)
               {
                  LogUtils.logWarnException(TAG, "cannot get Min-Expires header from 423 response", err);
               }
               account.setMinExpires(minExpires);

               try
               {
                  sendRegister(true, false);
               } catch (Throwable err)
               {
                  LogUtils.logError(TAG, "cannot send register after response 423");
               }
            } else
            {
               // A 401/407 here means the credentials were rejected. For a failure that is not a
               // 404 while the manager has a listener, the method returns without reporting a
               // result or scheduling a relogin.
               if (statusCode == 401 || statusCode == 407)
               {
                  handleRegisterResult(isRegisterRequest, false, reason);
               } else if (statusCode != 404 && reason.isRequestFailed() && registrationManager.listener != null)
               {
                  RegistrationListener r = registrationManager.listener;
                  return;
               } else
               {
                  handleRegisterResult(isRegisterRequest, false, reason);
               }

               // Only a failed REGISTER schedules a relogin; a failed un-REGISTER is left alone.
               if (isRegisterRequest)
               {
                  scheduleRelogin(statusCode);
               }
            }
         } else
         {
            // For example, with the REGISTER sent at 0 ms and the 401 arriving at 400000 ms, the
            // challenge is not answered; the login fails and a relogin is scheduled with code 0.
            long time = System.currentTimeMillis() - lastRegisterTime;
            if (time > 350 * 1000)
            {
               LogUtils.logWarn(TAG, "delta time between 1st register and autorization is " + time + " ms (>350000 ms )");
               handleRegisterResult(isRegisterRequest, false, null);
               scheduleRelogin(0);
            } else
            {
               if (RegistrationClient.routeUpdateEnabled)
               {
                  updateRoutes(reason);
                  updatePaths(reason);
               }
               try
               {
                  handleAuthChallenge(reqExpires, reason);
               } catch (TransportException ex)
               {
                  LogUtils.logWarnException(TAG, "unknown realm ", ex);
                  handleRegisterResult(isRegisterRequest, false, null);
               }
            }
         }
      }
   }

   /**
    * Stops the refresh and keep-alive tasks and reports a failure. For a REGISTER, or when there
    * is no transaction, a SocketException also runs the manager's disconnect callback, and a
    * relogin is scheduled with code 0.
    */
   @Override
   public final void onTransportError(ClientTransaction transaction, Throwable exception)
   {
      LogUtils.logWarn(TAG, "proxy transport error " + exception);
      cancelReregister();
      cancelKeepAlive();
      boolean isRegResponse = hasNonZeroExpires(transaction);
      handleRegisterResult(isRegResponse, false, null);
      if (isRegResponse)
      {
         if (exception instanceof SocketException)
         {
            if (registrationManager.disconnectCallback != null)
            {
               registrationManager.disconnectCallback.run();
            }
         }
         scheduleRelogin(0);
      }
   }

   /**
    * The un-REGISTER is sent before closed is set, because sendRegister returns early on a closed
    * client. The listener is then told the account is at 0 without waiting for the un-REGISTER
    * response; that response still arrives in onResponse, but closed blocks any further relogin.
    */
   public final synchronized void logout(boolean useFastTimers)
   {
      LogUtils.logDebug(TAG, "Starting logout of RegistrationClient " + account.toString());
      cancelReregister();
      cancelKeepAlive();
      try
      {
         sendRegister(false, useFastTimers);
      } catch (TransportException exc)
      {
         LogUtils.logErrorException(TAG, "Can't send REGISTER with Expires: 0", exc);
      }
      LogUtils.logDebug(TAG, "logout & close " + toString());
      closed = true;
      int prevRegistered = account.getRegistered();
      account.setRegistered(0);
      registrationManager.stateListener.onLoginStateChanged(account, 0, prevRegistered, null);
      LogUtils.logDebug(TAG, "Done logout of RegistrationClient " + account.toString());
   }

   /**
    * The timestamp and flags are set before the closed and current-client checks. Only the client
    * that the account currently holds sends anything; an older client returns silently.
    */
   protected final synchronized void sendRegister(boolean register, boolean useFastTimers) throws TransportException
   {
      lastRegisterTime = System.currentTimeMillis();
      boolean isCurrentClient;
      registering = true;
      authPending = true;
      if (closed)
      {
         LogUtils.logDebug(TAG, "sendRegister - is closed()");
         return;
      }
      isCurrentClient = (this == account.getCurrentClient());

      if (!isCurrentClient)
      {
         LogUtils.logDebug(TAG, "client is invalid, exist newer client");
         return;
      }
      if (register)
      {
         LogUtils.logDebug(TAG, "login in progress...");
         registrationManager.stateListener.onLoginInProgress(account);
      }

      SipRequest request;
      TransportInfo transport;

      LogUtils.logDebug(TAG, "before create register");
      request = createRegisterRequest(register);

      try
      {
         transport = resolveTransport(account, registrarUri);

         if (routeUpdateEnabled)
         {// if pre-conf. Account set Route
            if (account.hasPreRoute())
            {
               request.addHeader(account.getPreRoute());
            }
            if (account.hasPath())
            {
               //if pre-conf. Account set Path
               request.addHeader(account.getPath());
            }
         }

         // Calculate CONTACT (get mapped address from the stun server)
         ListenEndpoint lp = transport.getCurrentListenPoint();
         // STUN runs only over UDP with a configured and enabled STUN server, and only while no
         // mapped address is known. The listen point's receiver is stopped while the STUN request
         // uses the same socket, and restarted afterwards.
         if (lp.getTransport() == TransportType.UDP && account.getStunServer() != null && account.isStunEnabled())
         {
            if (mappedAddress == null)
            {
               UdpListenPoint ip = (UdpListenPoint) lp;
               DatagramSocket socket = (DatagramSocket) ip.getSocket();
               ip.stopReceiver();
               mappedAddress = discoverMappedAddress(socket, account.getStunServer(), account.getStunTimeout());
               account.setMappedAddress(mappedAddress);
               ip.restartReceiver();
            }
         }

         InetSocketAddress listenAddress = mappedAddress != null ? mappedAddress : lp.getSocketAddress();
         TransportType ttype = lp.getTransport() == TransportType.TLS ? TransportType.TLS : TransportType.UDP;
         ContactHeader contact = TransportManager.createContact(ttype,
            listenAddress, account.getDomain());

         if (sipInstanceId != null)
         {
            // Insert directly the SIP address (without display)
            contact.getAddress().setDisplayName("");

            contact.setParameter("+sip.instance", sipInstanceId);

            if (regId != null)
            {
               contact.setParameter("reg-id", regId);
            }
         }
         request.addHeader(contact);
      } catch (Throwable err)
      {
         LogUtils.logErrorException(TAG, "cannot resolve dns", err);
         onTransportError(null, err);
         return;
      }
      LogUtils.logDebug(TAG, "after createRegister");

      // Reuses the credentials from the last answered challenge until scheduleRelogin clears them.
      if (authorization != null)
      {
         request.addHeader(authorization, true);
      }

      account.recordRequest("REGISTER", request);

      // The transaction is created, its kind recorded for isRegisterPending, and fast timers
      // applied before start() sends it.
      clientTransaction = ClientTransaction.create(request, transport, this, false, null);
      initialLogin = register;
      if (useFastTimers)
      {
         clientTransaction.useFastTimers();
      }
      LogUtils.logDebug(TAG, "before start initial request");
      clientTransaction.start();
      LogUtils.logDebug(TAG, "SEND " + (register ? "REGISTER" : "UnREGISTER") + describeCallId(request));
   }

   @Override
   public final boolean acceptRequest(SipRequest request, TransportInfo transportInfo)
   {

      // Every request is accepted; the transport info is not consulted.
      return true;
   }

   /**
    * Same handling as a transport error, except that no disconnect callback runs.
    */
   @Override
   public final void onResponseTimeout(ClientTransaction transaction)
   {
      LogUtils.logWarn(TAG, "proxy response timeout");
      cancelReregister();
      cancelKeepAlive();
      boolean isRegResponse;
      isRegResponse = hasNonZeroExpires(transaction);
      handleRegisterResult(isRegResponse, false, null);
      if (isRegResponse)
      {
         scheduleRelogin(0);
      }
   }

   public final boolean isClosed()
   {
      return closed;
   }

   public final synchronized boolean isRegisterPending()
   {
      // True while the last transaction is in a state declared before COMPLETED in
      // TransactionState and was a REGISTER. This relies on the enum's declaration order following
      // the transaction lifecycle.
      return clientTransaction != null && clientTransaction.getState().ordinal() < TransactionState.COMPLETED.ordinal() && initialLogin == true;
   }

   public final synchronized void login()
   {
      // Cancels a pending refresh so that only this REGISTER's outcome schedules the next one;
      // send errors are only logged.
      cancelReregister();
      try
      {
         LogUtils.logDebug(TAG, "before send REGISTER");
         sendRegister(true, false);
         LogUtils.logDebug(TAG, "after send REGISTER");
      } catch (TransportException ex)
      {
         LogUtils.logErrorException(TAG, "login: Can't send REGISTER", ex);
      }
   }

   /**
    * Wait for the registration to complete.
    */
   public final void waitForRegistration(int timeoutMs)
   {
      // Waits at most timeoutMs (0 means without limit, as in Object.wait), and only if a send is
      // in progress. It waits once, so any notifyAll from handleRegisterResult, or a spurious
      // wakeup, ends it; an interrupt restores the thread's flag.
      synchronized (this)
      {
         if (registering)
         {
            try
            {
               wait(timeoutMs);
            } catch (InterruptedException ex)
            {
               Thread.currentThread().interrupt();
            }
         }
      }
   }

   /**
    * Only marks the task cancelled and drops the reference; the entry stays with Scheduler.
    */
   final void cancelReregister()
   {
      if (reregisterTask != null)
      {
         reregisterTask.cancelled = true;
         reregisterTask = null;
      }
   }

   final void cancelKeepAlive()
   {
      if (keepAliveTask != null)
      {
         keepAliveTask.cancelled = true;
         keepAliveTask = null;
      }
   }

   /**
    * Runs only once. closed is set before a still running transaction (TRYING or PROCEEDING) gets
    * onTransportError, so the failure is reported but scheduleRelogin returns without scheduling.
    */
   public final synchronized void close2()
   {
      // no need to close again
      if (closed)
      {
         LogUtils.logDebug(TAG, "No need to close, registration client is already closed");
         return;
      }
      LogUtils.logDebug(TAG, "CLOSED " + toString());
      try
      {
         cancelReregister();
         cancelKeepAlive();
         closed = true;
         if (clientTransaction != null)
         {
            TransactionState state = clientTransaction.getState();
            clientTransaction.terminate();
            TransactionRegistry.remove(clientTransaction);
            if (state == TransactionState.TRYING ||
               state == TransactionState.PROCEEDING)
            {
               TransactionCallbacks callbacks = clientTransaction.getCallbacks();
               callbacks.onTransportError(clientTransaction, new RuntimeException("terminated by SIP stack"));
            }
            clientTransaction = null;
         }
      } catch (Throwable ex)
      {
         LogUtils.logErrorException(TAG, "error during close()", ex);
      }
   }

   @Override
   public final void onConnected()
   {
      LogUtils.logDebug(TAG, "connection to the registrar is up");
   }

   /**
    * Replaces any pending refresh with a REGISTER after tcpReloginDelayMs milliseconds.
    */
   @Override
   public final void onClosed()
   {
      LogUtils.logWarn(TAG, "TCP connection closed, relogin after " + tcpReloginDelayMs + " ms");
      cancelReregister();
      reregisterTask = new ReregisterTask(this);
      Scheduler.schedule(new ScheduledTask(reregisterTask, false), tcpReloginDelayMs);
   }

   /**
    * Sends a raw CRLFCRLF over the freshly resolved transport; failures are only logged.
    */
   public final void sendKeepAlive()
   {
      try
      {
         TransportInfo transportInfo = resolveTransport(account, registrarUri);
         String keepAliveDataStr = "\r\n\r\n";
         byte[] keepAliveData = keepAliveDataStr.getBytes();
         UdpTransport.sendRaw(keepAliveData, transportInfo);
      } catch (Throwable e)
      {
         LogUtils.logErrorException(TAG, "error during send CRLF", e);
      }
   }

   /**
    * Each call uses up one CSeq. From carries the fixed tag, To reuses the same address without a
    * tag, and Expires is the account's expiry, or 0 for an un-REGISTER.
    */
   private SipRequest createRegisterRequest(boolean isRegister) throws TransportException
   {
      SipRequest request = new SipRequest();
      request.setUri(registrarUri);
      request.setMethod("REGISTER");
      FromHeaderWithTag fromHeader_ = new FromHeaderWithTag(fromHeader);
      fromHeader_.setParameter("tag", fromTag);
      request.addHeader(fromHeader_);
      request.addHeader(new ToHeader(fromHeader));
      request.setCallId(callId);
      request.addHeader(new CSeqHeader(cseq++, "REGISTER"));
      request.addHeader(new ExpiresHeader(isRegister ? account.getExpires() : 0));
      request.setUserAgent(RegistrationManager.getUserAgent());
      return request;
   }

   public static void setFixedResendInterval(int fixedResendInterval)
   {
      RegistrationClient.fixedResendInterval = fixedResendInterval;
   }

   public static void setFailureStatusCodes(int[] failureStatusCodes)
   {
      RegistrationClient.failureStatusCodes = failureStatusCodes;
   }

   @Override
   public final String toString()
   {
      return "RegistrationClient callId=" + callId + " account=" + account.getDomain();
   }
}
