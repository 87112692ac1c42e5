/*
 * Filters messages by comparing Log levels as numbers: a message is printed only when its level is
 * at or above logLevel. For example, after setLogLevel(Log.WARN) debug and info calls return at
 * once, while warn and error calls still print.
 */
package com.ixlator.android.cmpnsclient.util;

import android.util.Log;

/**
 * Logging of the push client: messages below the level that the configuration sets are dropped.
 * Levels are android.util.Log's (VERBOSE 2 to ERROR 6).
 */
public final class Logger2 {

    /**
     * Static, so it is shared by all callers in the process; setLogLevel changes the threshold for
     * every tag. It starts at DEBUG (3).
     */
    private static int logLevel = Log.DEBUG;

    private Logger2() {
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void debug(String tag, String message) {
        debug(tag, message, null);
    }

    public static void debug(String tag, String message, Throwable t) {
        log(Log.DEBUG, tag, message, t);
    }

    public static void info(String tag, String message) {
        log(Log.INFO, tag, message, null);
    }

    public static void warn(String tag, String message) {
        log(Log.WARN, tag, message, null);
    }

    public static void error(String tag, String message) {
        error(tag, message, null);
    }

    public static void error(String tag, String message, Throwable t) {
        log(Log.ERROR, tag, message, t);
    }

    private static void log(int level, String tag, String message, Throwable t) {
        if (level < logLevel) {
            return;
        }
        // When a throwable is given, its full stack-trace text is appended after a newline, so one
        // println carries both the message and the trace.
        Log.println(level, tag, t == null ? message : message + '\n' + Log.getStackTraceString(t));
    }
}
