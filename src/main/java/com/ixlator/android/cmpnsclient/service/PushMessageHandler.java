/*
 * Keeps one TLS connection to a push server. connect opens a plain socket, wraps it in TLS and
 * sends a login message with an encrypted token. It then arms a keep-alive alarm and blocks in
 * listen, which reads length-prefixed JSON messages and acknowledges each one before broadcasting
 * it. A failed read or ack closes the connection and broadcasts DISCONNECTED. sendKeepAlive sends
 * a keep-alive and schedules a KeepAliveTask, which checks keepAliveAck; listen sets that flag
 * whenever a "{}" arrives.
 */
package com.ixlator.android.cmpnsclient.service;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Timer;

import org.json.JSONException;

import com.ixlator.android.cmpnsclient.data.CmpnsConfiguration;
import com.ixlator.android.cmpnsclient.data.DeviceAuthorizationMessage;
import com.ixlator.android.cmpnsclient.data.KeepAliveMessage;
import com.ixlator.android.cmpnsclient.data.TokenAuthorizationMessage;
import com.ixlator.android.cmpnsclient.util.Logger2;

public final class PushMessageHandler
{
  /**
   * Set by the constructor and cleared when connect returns.
   */
  public static PushMessageHandler instance = null;
  private Context context;
  private String clientId = null;
  /**
   * Milliseconds; -1 when the configured interval is negative.
   */
  private int keepAliveInterval;
  private long keepAliveTimeout;
  private Socket socket;
  private String token;
  /**
   * Non-null while a keep-alive check is pending.
   */
  Timer keepAliveTimer;
  /**
   * Set by connect and by each "{}" reply, and cleared by KeepAliveTask when a check passes.
   */
  boolean keepAliveAck = true;
  
  public PushMessageHandler()
  {
    instance = this;
  }
  
  /**
   * Reuses the current socket only if it is open and connected. A lookup or connect failure is
   * logged, not thrown, and the field keeps its earlier value; callers read the field rather than
   * the return value.
   */
  private Socket connectSocket(String ip, int port) {
    if ((socket != null) && (!socket.isClosed()) && (socket.isConnected())) {
      return socket;
    }
    try {
      InetAddress inetAddress = InetAddress.getByName(ip);
      socket = new Socket(inetAddress, port);
      socket.setKeepAlive(true);
    } catch (Throwable e) {
      Logger2.error("PushMessageHandler", "Oops ", e);
    }
    if (!isSocketConnected()) {
      CmpnsService.broadcastState(context, ConnectionResult.SOCKET_ERROR);
    }
    return socket;
  }
  
  /**
   * Blocks. With singleTime true it handles one message and then closes the connection; otherwise
   * it loops until an IOException ends it.
   */
  private void listen(boolean singleTime)
    throws IOException
  {
    Logger2.debug("PushMessageHandler", "Start listening on TLS socket port:" + socket.getPort());
    CmpnsService.broadcastState(context, ConnectionResult.SUCCESS);
    
    InputStream in = new BufferedInputStream(socket.getInputStream());
    do
    {
      boolean keepAlive = false;
      
      // each message is prefixed by a 4-byte big-endian length
      byte[] header = new byte[4];
      int got = 0;
      while (got < 4) {
        int n = in.read(header, got, 4 - got);
        if (n < 0) {
          throw new IOException();
        }
        got += n;
      }
      // Big-endian: the bytes 00 00 01 02 give 258. header[0] is not masked, so a first byte of
      // 0x80 or more yields a negative length, which is rejected below.
      int len = (header[0] << 24) + ((header[1] & 0xFF) << 16) + ((header[2] & 0xFF) << 8) + (header[3] & 0xFF);
      
      if (len < 0) {
        throw new IOException();
      }
      
      // The buffers are capped at 8192 bytes, so a large claimed length is not allocated up front.
      // A length of 0 skips the loop and gives "", which is rejected below.
      ByteArrayOutputStream data = new ByteArrayOutputStream(Math.min(len, 8192));
      byte[] chunk = new byte[Math.min(len, 8192)];
      int read = 0;
      while (read < len) {
        int count = in.read(chunk, 0, Math.min(chunk.length, len - read));
        if (count < 0) {
          throw new IOException();
        }
        data.write(chunk, 0, count);
        read += count;
      }
      String jsonText = new String(data.toByteArray());
      
      Logger2.debug("PushMessageHandler", "Received message: " + jsonText);
      if (jsonText.equals("")) {
        throw new IOException();
      }
      
      // an empty object is the server's answer to a keep alive
      if (jsonText.equals("{}")) {
        keepAliveAck = true;
        
        keepAlive = true;
      }
      
      // The message is broadcast only after its ack is sent. A failed ack ends listen, and connect
      // then broadcasts DISCONNECTED.
      if (!keepAlive) {
        if (sendAck(jsonText))
        {
          CmpnsService.broadcastStart(context, jsonText);
        }
        else {
          Logger2.error("PushMessageHandler", "Failed to send Ack. throw IOException");
          throw new IOException();
        }
      }
    } while (singleTime == false);
    Logger2.debug("PushMessageHandler", "close Connection After Push");
    closeConnection();
  }
  
  /**
   * Returns true only once the data is written and flushed. Null data or no socket gives false,
   * and a write error also closes the connection.
   */
  private boolean sendPacket(String data)
  {
    boolean res = false;
    if (data == null) {
      Logger2.error("PushMessageHandler", "Text to send is null. Won't send.");
      return false;
    }
    Socket s = socket;
    if (s != null) {
      try {
        Logger2.debug("PushMessageHandler", "Send packet, length: " + data.length());
        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(s.getOutputStream()));
        out.write(data);
        out.flush();
        res = true;
      } catch (IOException e) {
        closeConnection();
        Logger2.error("PushMessageHandler", "Oops ", e);
      }
    }
    
    return res;
  }
  
  /**
   * The reply carries the clientId and the message id taken from the parsed message, tagged "ack".
   * A message that fails to parse gives false.
   */
  private boolean sendAck(String jsonData) {
    String jsonTextReply = null;
    try {
      CmpnsMessage message = new CmpnsMessage(jsonData);
      jsonTextReply = new DeviceAuthorizationMessage(clientId, message.getMessageId(), "ack").toJsonString();
      boolean res = sendPacket(jsonTextReply);
      Logger2.error("PushMessageHandler", "send ack result: " + res);
      return res;
    } catch (JSONException e) {
      Logger2.error("PushMessageHandler", "Failed to send Ack: " + jsonTextReply, e);
    }
    return false;
  }
  
  private boolean isSocketConnected() {
    return socket == null ? false : socket.isConnected();
  }
  
  /**
   * Also cancels the keep-alive alarm; with the socket already null, that is all it does.
   */
  public final void closeConnection() {
    Logger2.debug("PushMessageHandler", "close Connection");
    CmpnsAlarmAndLocks.cancelAlarm(context);
    if (socket != null) {
      try {
        socket.close();
      } catch (IOException e) {
        Logger2.error("PushMessageHandler", "Oops ", e);
      }
    }
    
    socket = null;
  }
  
  /**
   * Blocks until listen ends. Seconds become milliseconds: an interval of 30 gives 30000. An
   * interval of 0 or less arms no alarm, because only a value above 0 does.
   */
  public final void connect(Context context, InputStream keyStore, String appName, String certPassword, CmpnsConfiguration conf, int keepaliveTimeOut, boolean singleTime)
  {
    this.context = context;
    
    int tmpKeepAliveInterval = conf.getKeepaliveInterval();
    if (tmpKeepAliveInterval < 0) {
      keepAliveInterval = -1;
    } else {
      keepAliveInterval = (1000 * tmpKeepAliveInterval);
    }
    keepAliveTimeout = (1000 * keepaliveTimeOut);
    keepAliveAck = true;
    
    clientId = appName;
    try
    {
      // A previous socket is closed first so that connectSocket's reuse check cannot hand it back.
      if (socket != null) {
        try {
          socket.close();
          socket = null;
        } catch (Throwable e) {
          Logger2.error("PushMessageHandler", "Oops ", e);
        }
      }
      
      connectSocket(conf.getIp(), conf.getPort());
      // wrapWithTls returns null on failure. sendPacket then returns false and listen throws on
      // the null socket, so the outer catch broadcasts CERTIFICATE_ERROR.
      if (socket != null)
      {
        socket = TlsHandler.wrapWithTls(socket, keyStore, certPassword);
        
        token = TlsHandler.toSecureString(conf.getAuthToken());
        String jsonTextReply = new TokenAuthorizationMessage(token, appName, "login").toJsonString();
        sendPacket(jsonTextReply);
        if (keepAliveInterval > 0) {
          // Cancelling first leaves only one alarm armed.
          CmpnsAlarmAndLocks.cancelAlarm(this.context);
          Logger2.debug("PushMessageHandler", "start KeepAlive: " + keepAliveInterval / 1000 + " seconds");
          if (keepAliveTimeout > 0L) {
            Logger2.debug("PushMessageHandler", "start KeepAliveTimeOut: " + keepAliveTimeout / 1000L + " seconds");
          }
          CmpnsAlarmAndLocks.setAlarm(this.context, keepAliveInterval);
        }
        try {
          Logger2.info("PushMessageHandler", "*************************************");
          Logger2.info("PushMessageHandler", "* Socket ready. Starting to listen! *");
          Logger2.info("PushMessageHandler", "*************************************");
          listen(singleTime);
        } catch (IOException e) {
          closeConnection();
          CmpnsService.broadcastState(this.context, ConnectionResult.DISCONNECTED);
          Logger2.error("PushMessageHandler", "Socket failure", e);
        }
      }
    } catch (Throwable e) { if (!isSocketConnected()) {
        CmpnsService.broadcastState(context, ConnectionResult.CERTIFICATE_ERROR);
      }
      Logger2.error("PushMessageHandler", "Oops ", e);
    }
    // Reached on every path out of connect, success or failure.
    instance = null;
  }
  
  /**
   * At most one check is pending; a non-null timer means the previous one has not run yet. A
   * timeout of zero or less sends the keep-alive without scheduling a check.
   */
  public final void sendKeepAlive()
  {
    if (keepAliveTimer != null) {
      return;
    }
    try
    {
      // The result of sendPacket is not checked; a failed send has already closed the connection
      // inside it. Because connect sets keepAliveAck to true, the first check passes, and each
      // later check needs a "{}" to have arrived in between.
      String jsonTextReply = new KeepAliveMessage(this.clientId).toJsonString();
      sendPacket(jsonTextReply);
      Logger2.debug("PushMessageHandler", "sendPacket keep alive: " + jsonTextReply);
      if (keepAliveTimeout > 0L) {
        keepAliveTimer = new Timer();
        keepAliveTimer.schedule(new KeepAliveTask(this), keepAliveTimeout);
      }
    } catch (Throwable e) {
      Logger2.debug("PushMessageHandler", "keep alive failed");
    }
  }
}
