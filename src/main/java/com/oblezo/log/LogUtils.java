/*
 * Routes log messages to Android logcat, to a java.util.logging file logger, to both or to
 * neither, as chosen by outputTarget. A message is dropped unless its severity is at least
 * logLevel. When encryption is enabled, the text passes through CipherUtils before it reaches
 * either target. File output starts only after setupFileLogging has created fileLogger; until then
 * the file branches skip writing. Each method returns the logcat byte count when logcat is
 * written, and 0 otherwise.
 */
package com.oblezo.log;

import android.util.Log;

import com.oblezo.log.crypto.CipherUtils;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Logger;

/**
 * Logging to logcat and/or a file through java.util.logging.
 *
 */
public final class LogUtils
{
 /**
  * Android priority constants: VERBOSE 2, DEBUG 3, INFO 4, WARN 5, ERROR 6. The value 100 sits
  * above all of them, so every level is suppressed.
  */
 private static int logLevel = Log.DEBUG; //Messages of this level or higher are shown
 private static FileHandler fileHandler; //Handler to send log out to a file
 private static Logger fileLogger; //Logger used as an interface to the file logging
 /**
  * Turned on only by writeKeyFile, after the key has been saved.
  */
 private static boolean encryptEnabled = false;
 private static int outputTarget = LogLevel.LOGCAT; //Where log output goes: logcat, file or both
 private static String logFilePath = null; //Path to the log file
 /**
  * 100,000 bytes, passed to FileHandler as the size limit.
  */
 private static int maxFileSize = 100*1000;   //Max size in bytes that a log file can grow to


 public static int getLogLevel() { return logLevel; }

 public static boolean isLoggable(int level) 
 { 
	 // A query for level 100 is always refused, even when logLevel is also 100.
	 if(level == 100){
		 return false;
	 }
	 
	 // Example: with logLevel DEBUG (3), INFO (4) passes and VERBOSE (2) fails.
	 if (level >= logLevel)
		 return true;
	 else
		 return false;
 }

 //Logs messages at the info level
 public static int logInfo(String TAG, String msg)
 {
     int none = 0;
     // The gate compares the configured threshold with this method's fixed level. When logLevel is
     // INFO or lower the message is written; WARN and above drop it.
     if(LogUtils.logLevel <= Log.INFO) 
     {
   	  TAG = "" + TAG;
   	   // Encryption runs before the target switch, so the file and logcat receive the same
   	   // ciphertext.
   	   if(encryptEnabled)
   	   {
         msg = encryptMessage(msg);
       }
         switch(outputTarget)
         {
         case LogLevel.BOTH:
             // In BOTH mode, the file write happens first and the logcat result is what gets
             // returned.
             if(LogUtils.fileLogger != null) LogUtils.fileLogger.info(TAG + "\t" + msg);
           return Log.i(TAG,msg);
         case LogLevel.FILE:
             if(LogUtils.fileLogger != null) LogUtils.fileLogger.info(TAG + "\t" + msg);
           return none;
         case LogLevel.LOGCAT:
           return Log.i(TAG,msg);
         default:
           // An outputTarget matching none of the cases writes nothing.
           return none;
         }
     }

     return none;
 }

 //Logs messages at the info level plus a throwable
 public static int logInfoException(String TAG, String msg, Throwable tr)
 {
     int none = 0;
     if(LogUtils.logLevel <= Log.INFO) 
     {
   	  TAG = "" + TAG;
   	   if(encryptEnabled)
   	   {
         msg = encryptMessage(msg);
       }
         switch(outputTarget)
         {
         case LogLevel.BOTH:
             if(LogUtils.fileLogger != null) LogUtils.fileLogger.info(TAG + "\t" + msg);
           // The throwable reaches only logcat; the file line holds just the tag and the message.
           return Log.i(TAG,msg,tr);
         case LogLevel.FILE:
             if(LogUtils.fileLogger != null) LogUtils.fileLogger.info(TAG + "\t" + msg);
           return none;
         case LogLevel.LOGCAT:
           return Log.i(TAG,msg,tr);
         default:
           return none;
         }
     }

     return none;
 }

 //Logs messages at the debug level
 public static int logDebug(String TAG, String msg)
 {
     int none = 0;
     if(LogUtils.logLevel <= Log.DEBUG) 
     {
   	  TAG = "" + TAG;
   	   if(encryptEnabled)
   	   {
         msg = encryptMessage(msg);
       }
         switch(outputTarget)
         {
         case LogLevel.BOTH:
             // Debug messages go to the file logger at java.util.logging INFO level, the same as
             // info messages.
             if(LogUtils.fileLogger != null) LogUtils.fileLogger.info(TAG + "\t" + msg);
           return Log.d(TAG,msg);
         case LogLevel.FILE:
             if(LogUtils.fileLogger != null) LogUtils.fileLogger.info(TAG + "\t" + msg);
           return none;
         case LogLevel.LOGCAT:
           return Log.d(TAG,msg);
         default:
           return none;
         }
     }

     return none;
 }

 //Logs messages at the debug level plus a throwable
 public static int logDebugException(String TAG, String msg, Throwable tr)
 {
     int none = 0;
     if(LogUtils.logLevel <= Log.DEBUG) 
     {
   	  TAG = "" + TAG;
   	   if(encryptEnabled)
   	   {
         msg = encryptMessage(msg);
       }
         switch(outputTarget)
         {
         case LogLevel.BOTH:
             if(LogUtils.fileLogger != null) LogUtils.fileLogger.info(TAG + "\t" + msg);
           return Log.d(TAG,msg,tr);
         case LogLevel.FILE:
             if(LogUtils.fileLogger != null) LogUtils.fileLogger.info(TAG + "\t" + msg);
           return none;
         case LogLevel.LOGCAT:
           return Log.d(TAG,msg,tr);
         default:
           return none;
         }
     }

     return none;
 }

 //Logs messages at the verbose level
 public static int logVerbose(String TAG, String msg)
 {
     int none = 0;
     if(LogUtils.logLevel <= Log.VERBOSE) 
     {
   	  TAG = "" + TAG;
   	   if(encryptEnabled)
   	   {
         msg = encryptMessage(msg);
       }
         switch(outputTarget)
         {
         case LogLevel.BOTH:
             // Verbose messages are also written to the file at INFO level.
             if(LogUtils.fileLogger != null) LogUtils.fileLogger.info(TAG + "\t" + msg);
           return Log.v(TAG,msg);
         case LogLevel.FILE:
             if(LogUtils.fileLogger != null) LogUtils.fileLogger.info(TAG + "\t" + msg);
           return none;
         case LogLevel.LOGCAT:
           return Log.v(TAG,msg);
         default:
           return none;
         }
     }

     return none;
 }

 //Logs messages at the warning level plus a throwable
 public static int logWarnException(String TAG, String msg, Throwable tr)
 {
     int none = 0;
     if(LogUtils.logLevel <= Log.WARN) 
     {
   	  TAG = "" + TAG;
   	   if(encryptEnabled)
   	   {
         msg = encryptMessage(msg);
       }
         switch(outputTarget)
         {
         case LogLevel.BOTH:
             // Warnings map to java.util.logging WARNING in the file.
             if(LogUtils.fileLogger != null) LogUtils.fileLogger.warning(TAG + "\t" + msg);
           return Log.w(TAG,msg,tr);
         case LogLevel.FILE:
             if(LogUtils.fileLogger != null) LogUtils.fileLogger.warning(TAG + "\t" + msg);
           return none;
         case LogLevel.LOGCAT:
           return Log.w(TAG,msg,tr);
         default:
           return none;
         }
     }

     return none;
 }

 //Logs messages at the warning level
 public static int logWarn(String TAG, String msg)
 {
     int none = 0;
     if(LogUtils.logLevel <=Log.WARN) 
     {
   	  TAG = "" + TAG;
   	   if(encryptEnabled)
   	   {
         msg = encryptMessage(msg);
       }
         switch(outputTarget)
         {
         case LogLevel.BOTH:
             if(LogUtils.fileLogger != null) LogUtils.fileLogger.warning(TAG + "\t" + msg);
           return Log.w(TAG,msg);
         case LogLevel.FILE:
             if(LogUtils.fileLogger != null) LogUtils.fileLogger.warning(TAG + "\t" + msg);
           return none;
         case LogLevel.LOGCAT:
           return Log.w(TAG,msg);
         default:
           return none;
         }
     }

     return none;
 }

 //Logs messages at the error level plus a throwable
 public static int logErrorException(String TAG, String msg, Throwable tr)
 {
     int none = 0;
     if(LogUtils.logLevel <= Log.ERROR) 
     {
   	  TAG = "" + TAG;
   	   if(encryptEnabled)
   	   {
         msg = encryptMessage(msg);
       }
         switch(outputTarget)
         {
         case LogLevel.BOTH:
             // Errors map to java.util.logging SEVERE in the file.
             if(LogUtils.fileLogger != null) LogUtils.fileLogger.severe(TAG + "\t" + msg);
           return Log.e(TAG,msg,tr);
         case LogLevel.FILE:
             if(LogUtils.fileLogger != null) LogUtils.fileLogger.severe(TAG + "\t" + msg);
           return none;
         case LogLevel.LOGCAT:
           return Log.e(TAG,msg,tr);
         default:
           return none;
         }
     }

     return none;
 }

 //Logs messages at the error level
 public static int logError(String TAG, String msg)
 {
     int none = 0;
     if(LogUtils.logLevel <= Log.ERROR) 
     {
   	  TAG = "" + TAG;
   	   if(encryptEnabled)
   	   {
         msg = encryptMessage(msg);
       }
         switch(outputTarget)
         {
         case LogLevel.BOTH:
             if(LogUtils.fileLogger != null) LogUtils.fileLogger.severe(TAG + "\t" + msg);
           return Log.e(TAG,msg);
         case LogLevel.FILE:
             if(LogUtils.fileLogger != null) LogUtils.fileLogger.severe(TAG + "\t" + msg);
           return none;
         case LogLevel.LOGCAT:
           return Log.e(TAG,msg);
         default:
           return none;
         }
     }

     return none;
 }

 private static String encryptMessage(String msg)
 {
   // A null message is returned unchanged and is not encrypted.
   if(msg != null){
		try {
			msg = CipherUtils.encrypt(msg);
			msg = "" + msg;
		} catch (GeneralSecurityException e) {
			// On a cipher or I/O failure, the stack trace goes to standard error and the message
			// is replaced, so the plaintext is not logged.
			e.printStackTrace();
			msg = "";
		} catch (IOException e) {
			e.printStackTrace();
			msg = "";
		}
   }
   return msg;
 }

 public static void disableEncryption()
 {
	 encryptEnabled = false;
 }
 
 public static void writeKeyFile( byte[] decB64Key, String keyFilePath )
 {
	 // The key is saved before the flag is set, so encryption is not enabled before the key file
	 // is written.
	 CipherUtils.saveKey( decB64Key, keyFilePath );
	 encryptEnabled = true;
 }
 
 //sets log level to be shown on console
 public static void setLogLevel(int level)
 {
     // Each valid level falls through to the assignment under case 100 and then breaks. Any other
     // value throws and leaves the current level unchanged.
     switch(level)
     {
             case Log.VERBOSE:
             case Log.DEBUG:
             case Log.INFO:
             case Log.WARN:
             case Log.ERROR:
                 LogUtils.logLevel = level;
             case  100: //Disables logging
                 LogUtils.logLevel = level;
                     break;
             default:
                     throw new IllegalArgumentException("Invalid log level passed to setLogLevel: " + level);
     }
     
 }

 //Sets where log output goes (overwrites any previously chosen output destination)
 public static void setOutputTarget(int target)
 {
     // The value is not validated; an unknown target makes every log call write nothing and return
     // 0.
     LogUtils.outputTarget = target;
 }


 //Sets up the local variables required to log output to a file
 public static void setupFileLogging(String dirPath, String fileName, String loggerName)
 {
     // Only IOException is caught and ignored; fileLogger then keeps its previous value, which is
     // null on the first call.
     try
     {

         File dir = new File(dirPath);
         if (!dir.exists())
         {
               // Creates any missing parent directories, so FileHandler can create the file inside
               // them.
               dir.mkdirs();
         }

         final Logger leagcy = Logger.getLogger(loggerName);
         final Handler[] handlers = leagcy.getHandlers();
         // Closes FileHandlers attached to this logger by an earlier setup, so repeated calls do
         // not write each line to several files.
         for (int i = 0; i < handlers.length; i++)
         {
             if (handlers[i].getClass().getName().equals("java.util.logging.FileHandler")) 
             {
                 leagcy.removeHandler(handlers[i]);
                 handlers[i].flush();
                 handlers[i].close();
             }
         }
         final Logger root = Logger.getLogger("");
         final Handler[] rootHandlers = root.getHandlers();
         if (rootHandlers.length > 0) 
         {
        	 // Only the first root handler is removed. Records from fileLogger also propagate to
        	 // the root logger's handlers.
        	 root.removeHandler(rootHandlers[0]);
         }
         logFilePath = dirPath + "/" + fileName;
         // Count 1 with a size limit means one file. When it grows past about 100,000 bytes,
         // java.util.logging rotates onto that same file and discards its earlier content.
         fileHandler = new FileHandler(logFilePath,LogUtils.maxFileSize ,1, true);  //Append flag is true
         LogFormatter formatter = new LogFormatter();
         fileHandler.setFormatter(formatter);
         // Returns the same named logger as above, now with only the new file handler added.
         fileLogger = Logger.getLogger(loggerName);
         fileLogger.addHandler(fileHandler);
     }
     catch(IOException e)
     {
        
     }
 }
}
