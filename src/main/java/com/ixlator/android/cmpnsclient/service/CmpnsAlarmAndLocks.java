/*
 * Drives the push connection from a repeating wake-up alarm and keeps static Wi-Fi and CPU locks.
 * Each alarm broadcast either sends a keep-alive through the live PushMessageHandler instance or,
 * when none exists and a registration id and network are present, starts an AlarmThread. The
 * static running flag keeps a second thread from starting while one is active. connectToPushServer
 * tries each configured address, saves the located server in CmpnsPreferences and opens the
 * connection, then rearms or cancels the alarm once connect returns. Every alarm method builds the
 * same PendingIntent, so each call replaces or cancels that one alarm.
 */
package com.ixlator.android.cmpnsclient.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.ixlator.android.cmpnsclient.CmpnsPreferences;
import com.ixlator.android.cmpnsclient.data.CmpnsApi;
import com.ixlator.android.cmpnsclient.data.CmpnsConfiguration;
import com.ixlator.android.cmpnsclient.util.Logger2;

import java.util.List;

public class CmpnsAlarmAndLocks extends BroadcastReceiver {

    /**
     * Shared by every caller in the process; acquireWifiLock reuses it, and releaseWifiLock clears
     * it only after releasing a held lock.
     */
    private static WifiManager.WifiLock wifiLock;
    private static PowerManager.WakeLock cpuWakeLock;

    /**
     * onReceive sets this to true before it starts an AlarmThread, and connectToPushServer resets
     * it to false, so alarms that arrive in between skip the work instead of starting another
     * thread.
     */
    protected static boolean running;

    /**
     * Points CmpnsApi at the given status URL with the user and language, then asks it for the
     * configuration; any error is logged and turned into null so the caller can try the next
     * address.
     */
    private static CmpnsConfiguration fetchCmpnsConfiguration(Context service, C2DMServiceConfiguration configuration, String statusUrl) {
        String user = configuration.getUserName();
        String language = configuration.getLanguage();

        int majorVersion = configuration.getMajorVersion();
        int minorVersion = configuration.getMinorVersion();
        int patchVersion = configuration.getPatchVersion();
        CmpnsApi.init(service, statusUrl, user, language);

        CmpnsConfiguration config = null;
        try {
            config = CmpnsApi.getConfiguration();
        } catch (Throwable thr) {
            Logger2.error("CmpnsAlarm", "Cannot perform getConfiguration Cmpns API", thr);
        }
        return config;
    }

    public static void cancelAlarm(Context context) {
        Logger2.info("CmpnsAlarm", "cancle Alarm");
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent receiverIntent = new Intent(context, CmpnsAlarmAndLocks.class);
        // The data URI and request code 0 match scheduleAlarm's; AlarmManager cancels alarms whose
        // Intent is filter-equal, so this removes the alarm that scheduleAlarm set.
        receiverIntent.setData(Uri.parse("CMPNS"));
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, receiverIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        mgr.cancel(alarmIntent);

    }

    protected static void setAlarm(Context context, long interval) {
        scheduleAlarm(context, interval, false);
    }

    private static void scheduleAlarm(Context context, long interval, boolean now) {
        Logger2.info("CmpnsAlarm", "set Alarm. interval: " + (interval / 1000L) + " seconds.");
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent receiverIntent = new Intent(context, CmpnsAlarmAndLocks.class);
        receiverIntent.setData(Uri.parse("CMPNS"));
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, receiverIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        long currentTime = System.currentTimeMillis();
        // RTC_WAKEUP wakes the device on wall-clock time and the interval is in milliseconds. With
        // 300000 and now false, the first broadcast comes five minutes from now and then every
        // five minutes; with now true it fires at once.
        mgr.setRepeating(AlarmManager.RTC_WAKEUP, now ? currentTime : currentTime + interval, interval, alarmIntent);
    }

    /**
     * Tries the configured addresses until one returns a CMPNS configuration,
     * stores it and opens the push connection; afterwards re-arms the alarm.
     */
    static void connectToPushServer(Context context, CmpnsPreferences prefs) {
        C2DMServiceConfiguration configuration = prefs.getConfiguration();
        if (configuration != null) {
            CmpnsService.setLogLevel(configuration.getLogLevel());
            int attempt = 0;
            String statusUrl = null;
            CmpnsConfiguration cmpnsConfiguration = null;
            // The break at the top keeps statusUrl on the address that succeeded. With addresses A
            // and B, where A fails, attempt reaches 2 and statusUrl ends as B's URL.
            for (CmpnsAddress address : (List<CmpnsAddress>) configuration.getAddresses()) {
                if (cmpnsConfiguration != null) {
                    break;
                }
                attempt++;
                statusUrl = CmpnsService.buildUrl(address.host, address.port);
                Logger2.debug("CmpnsAlarm", "(" + attempt + ") Trying " + statusUrl);
                cmpnsConfiguration = fetchCmpnsConfiguration(context, configuration, statusUrl);
            }
            if (cmpnsConfiguration != null) {
                Logger2.info("CmpnsAlarm", "Push server was located at " + statusUrl);
                Logger2.info("CmpnsAlarm", "C2DMServiceConfiguration is: " + configuration.toString());
                Logger2.info("CmpnsAlarm", "cmpnsConfiguration is: " + cmpnsConfiguration.toString());
                // Any pending alarm is cancelled before connecting, and the status URL, mode and
                // the host and port returned by the server are saved to the preferences.
                cancelAlarm(context);
                Logger2.debug("CmpnsAlarm", "cmpnsConfiguration is not null");
                prefs.setStatusUrl(statusUrl);
                prefs.setMode(configuration.getMode());
                prefs.setPushServerHost(cmpnsConfiguration.getIp());
                prefs.setPushServerPort(cmpnsConfiguration.getPort());
                // When connect returns, the lines below clear running and rearm the alarm only if
                // a registration id exists and the network is up; otherwise they cancel it.
                new PushMessageHandler().connect(context,
                        context.getResources().openRawResource(configuration.getCertificateResourceId()),
                        prefs.getDeviceRegistrationId(), configuration.getTlsPassword(), cmpnsConfiguration,
                        configuration.getKeepAliveTimeout(), configuration.isTlsEnabled());
                Logger2.debug("CmpnsAlarm", "socket faild. set new Alarm");
                running = false;
                if (prefs.getDeviceRegistrationId() != null && CmpnsConnectivityReceiver.isNetworkConnected(context)) {
                    rescheduleAlarm(context, prefs, false);
                } else {
                    Logger2.info("CmpnsAlarm", "no connection");
                    cancelAlarm(context);
                }
            } else {
                // Reached when the address list is empty or every address returned null.
                CmpnsService.broadcastState(context, ConnectionResult.GET_CONFIGURATION_ERROR);
            }
            running = false;
        }
    }

    /**
     * Does nothing while a PushMessageHandler instance exists. The configured interval is in
     * seconds and is converted here, so 60 gives 60000 ms; now true makes the first broadcast fire
     * at once.
     */
    protected static void rescheduleAlarm(Context context, CmpnsPreferences appPreferences, boolean now) {
        if (PushMessageHandler.instance == null) {
            C2DMServiceConfiguration configuration = appPreferences.getConfiguration();
            if (configuration != null) {
                scheduleAlarm(context, configuration.getInterval() * 1000L, now);
            }
        }
    }

    /**
     * Releases only for actions other than UNLOCK, mirroring acquireCpuLock, so both calls need
     * the same action; the field is cleared so a second release does nothing.
     */
    protected static void releaseCpuLock(LockAction cpu) {
        if (cpu != LockAction.UNLOCK && cpuWakeLock != null) {
            Logger2.debug("CmpnsAlarm", "Releasing cpu lock");
            cpuWakeLock.release();
            cpuWakeLock = null;
        }
    }

    /**
     * Creates a new partial wake lock, which keeps the CPU running while the screen may turn off,
     * and stores it for releaseCpuLock.
     */
    protected static void acquireCpuLock(LockAction cpu, Context context) {
        if (cpu != LockAction.UNLOCK) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            cpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "activeCallLock");
            cpuWakeLock.acquire();
            Logger2.debug("CmpnsAlarm", "acquiring cpu lock");
        }
    }

    /**
     * Skips the release when the lock is not held, leaving the field set so acquireWifiLock can
     * reuse the same object.
     */
    protected static void releaseWifiLock(LockMode wifi) {
        if (wifi != LockMode.UNLOCK && wifiLock != null) {
            if (wifiLock.isHeld()) {
                Logger2.debug("CmpnsAlarm", "Releasing Wifi lock");
                wifiLock.release();
                wifiLock = null;
            }
        }
    }

    /**
     * Creates the Wi-Fi lock once and acquires it only when it is not already held, so repeated
     * calls take it only once.
     */
    protected static void acquireWifiLock(LockMode wifi, Context context) {
        if (wifi != LockMode.UNLOCK) {
            if (wifiLock == null) {
                WifiManager wfmgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                wifiLock = wfmgr.createWifiLock("wifilock");
            }
            if (!wifiLock.isHeld()) {
                Logger2.debug("CmpnsAlarm", "acquiring Wifi lock");
                wifiLock.acquire();
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With a live connection the alarm only triggers a keep-alive; the connect path below runs
        // only when no handler exists.
        if (PushMessageHandler.instance != null) {
            PushMessageHandler.instance.sendKeepAlive();
        } else {
            CmpnsPreferences prefs = new CmpnsPreferences(context);

            // Without a stored registration id or a network there is nothing to connect to, so the
            // alarm is cancelled until a later call reschedules it.
            if (prefs.getDeviceRegistrationId() == null || !CmpnsConnectivityReceiver.isNetworkConnected(context)) {
                Logger2.info("CmpnsAlarm", "no connection");
                CmpnsAlarmAndLocks.cancelAlarm(context);
            } else {
                if (CmpnsAlarmAndLocks.running) {
                    Logger2.info("CmpnsAlarm", "already running");
                } else {
                    // The flag is set here, before the thread starts, so a broadcast that arrives
                    // while the thread runs sees it and is skipped.
                    running = true;
                    new Thread(new AlarmThread(this, context, prefs)).start();
                }
            }
        }
    }
}
