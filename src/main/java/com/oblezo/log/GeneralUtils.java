/*
 * Collects unrelated static helpers for an Android app: raw-resource access, locale checks, date
 * and duration formatting, tone playback, counted wake-lock release, Java object serialization to
 * files, and assembly of an HTML page. Tone playback needs initTone to run first, because it
 * creates the shared ToneGenerator that playTone checks before starting a thread. Serialized
 * objects are written and read at the path that Context.getDatabasePath gives for the same file
 * name, so save and load must use matching names. Failures in the file helpers are logged through
 * LogUtils and never thrown.
 */
package com.oblezo.log;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.PowerManager;

import com.oblezo.log.device.DeviceInfo;
import com.oblezo.log.config.ConfigHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Util helper class.
 *
 */
public abstract class GeneralUtils {

	/**
	 * Monitor held by playTone only while it starts a tone thread.
	 */
	private static final Object lock = new Object();
	
	/**
	 * Tone volume passed to each new ToneGenerator; initTone replaces it unless given -1.
	 */
	private static int volume = 60;
	
	/**
	 * Wake lock released by releaseRegisterLock once the counter below drops to zero; it is then
	 * set to null.
	 */
	private static PowerManager.WakeLock wakeLock;
	
	private static int wakeLockCount = 0;
	
	/**
	 * Shared generator created by initTone; while it is null, playTone does nothing.
	 */
	static ToneGenerator tone;
	
	/**
     * Opens a raw resource whose id is given as a decimal string.
     *
     * @param act the context
     * @param id the resource id
     * @return the resource stream
     */
    public static InputStream openRawResourceById(Object act, String id){
        int resId;
        try{
            // For example, "2131099648" parses to that int; any non-numeric text becomes an
            // IllegalArgumentException that names the bad input.
            resId = Integer.parseInt(id);
        } catch (NumberFormatException ex) {
            throw new IllegalArgumentException("wrong number format:"+id);
        }
        // The argument is typed Object, so anything that is not a Context fails here with a
        // ClassCastException.
        return ((Context)act).getResources().openRawResource(resId);
    }
    
	
	/**
	 * Checks the country of the system locale.
	 *
	 * @return true, if the country matches
	 */
	public static boolean isCountryEmpty() {
		// Reads the system configuration, not the app's own resources, so a locale override inside
		// the app does not affect the result.
		Resources r = Resources.getSystem();
		Configuration config = r.getConfiguration();
		Locale locale = config.locale;
		
        String country = locale.getCountry();
        
        return country.equals("");
	}
	
	/**
	 * Checks the value against the pattern.
	 *
	 * @param value the value
	 * @return true, if the whole value matches
	 */
	public static boolean isEmptyString( String value ){
		
		Pattern p = Pattern.compile( "" );
		Matcher m = p.matcher( value );
		
		if( m.matches() )
			return true;
		return false;
	}
	
	//----------- get volume------------
	   public static int getVolume(){
		   return volume;
	   }
	   
	   
	   /**
	    * Example: 1 March 00:00 to 3 March 00:00 across a day shortened by one hour is 47 hours;
	    * adding one hour gives 48 hours, which divides to 2. Integer division drops any partial
	    * day.
	    */
	   public static long daysBetween(Date startDate, Date endDate) {
		   long MILLIS_IN_DAY = 1000 * 60 * 60 * 24;
		   long MILLIS_IN_HOUR = MILLIS_IN_DAY / 24;
		   
		     // One hour is added to make up for a daylight saving shift.
		     long endMs = endDate.getTime() + MILLIS_IN_HOUR;
		     return (endMs - startDate.getTime()) / MILLIS_IN_DAY;
		 }
		
	
	/**
	 * Release register lock once its counter reaches zero.
	 */
	public static synchronized void releaseRegisterLock(){
		// Every call decrements, whether or not a lock is held, and only a count of exactly zero
		// releases the lock.
		wakeLockCount--;
		if( wakeLock!=null && wakeLockCount ==0 ){
			LogUtils.logDebug( "MVGeneralUtils", "registerLockCounter is 0, releasing register lock" );
			wakeLock.release();
			wakeLock=null;
		}
	}
	
	/**
	 * Play tone.
	 *
	 * @param tone the tone
	 */
	public static void playTone( int tone ){
		// Returns silently until initTone has created a generator.
		if( GeneralUtils.tone==null )
			return;
		
		synchronized( lock ){
			// Each call starts a new thread, so the caller never waits for the tone.
			new Thread(new ToneRunnable( tone )).start();
		}
	}
	
	/**
	 * Inits the tone.
	 *
	 * @param act the activity
	 * @param vol the volume, or -1 to keep the current one
	 */
	public static void initTone( Activity act, int vol ){
		// The previous generator is stopped and released before it is replaced, so its audio
		// resources are not kept.
		if( GeneralUtils.tone!=null ){
			GeneralUtils.tone.stopTone();
			GeneralUtils.tone.release();
		}
		
		if (vol != -1)
			volume = vol;
		
		GeneralUtils.tone = new ToneGenerator( AudioManager.STREAM_VOICE_CALL, volume);
		// The activity's hardware volume keys then adjust the voice-call stream, which is the
		// stream the tone plays on.
		act.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);	
	}
	
	
	/**
	 * Writes the object with Java serialization. A null context or object is only logged as an
	 * error, and nothing is written.
	 */
	public static void saveSerializableObject(Context context, Object object,
			String filename) 
	{
		if ((context != null) && (object != null))
		{
			LogUtils.logDebug( "MVGeneralUtils", filename+" is online save local file" );

			//Get the path of the file
			String path = context.getDatabasePath(filename).getPath();
			FileOutputStream fos = null;
			/* Get a file output stream */
			try
			{
				File file = new File(path);
				if (!file.exists()) 
				{
				    // When the file is missing, mkdirs creates the whole path as directories, and
				    // delete then removes only the last one. This leaves the parent directories in
				    // place for the FileOutputStream.
				    file.mkdirs();
				     file.delete();
				}

				// Opening the stream creates the file or truncates an existing one, so each save
				// replaces the previous contents.
				fos = new FileOutputStream(path);
			}catch (FileNotFoundException e)
			{
						LogUtils.logWarn( "MVGeneralUtils", "file not found :" +e);
						return;
			}
			/* Write the object out to a file */
			/* We don't need to close fos, since oos.close() will do it for us */
			try
			{
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			// The object and everything it references must be Serializable, or writeObject throws
			// an IOException that is only logged.
			oos.writeObject(object);
			oos.close();
			}catch (IOException e)
			{
				LogUtils.logWarn( "MVGeneralUtils", "file not saved :" +e);
			}	
		}
		else
		{
			LogUtils.logError( "MVGeneralUtils", "can't save "+"saveSerializableObject"+" "+filename);
		}
	}
	
	/**
	 * Returns the deserialized object, or null when the file is missing, unreadable or holds an
	 * unknown class. The caller must cast the result to the expected type.
	 */
	public static Object loadSerializedObject(Context context, String filename) 
	{
		LogUtils.logDebug( "MVGeneralUtils", filename+" is offline use local file" );
		Object object = null;
		
		String path = context.getDatabasePath(filename).getPath();
		
		try
		{
			/* Create a new ObjectInputStream inside a FileInputStream */
			FileInputStream fos = new FileInputStream(path);
			ObjectInputStream oos = new ObjectInputStream(fos);
			
			object = oos.readObject();
			oos.close();
		}catch (Exception e)
		{
			LogUtils.logWarn( "MVGeneralUtils", "file not loaded correctly :" +e);
		}
		return object;
	}
	
	/**
	 * Example: 3,725,000 ms is 3725 s, so hours = 1, minutes = 62 - 60 = 2 and seconds = 5, giving
	 * "01:02:05". Hours are not wrapped at 24.
	 */
	public static String formatDuration( long dutaionL){
		
		// The millisecond value is narrowed to int before it is divided down to seconds.
		int duration = (int)dutaionL;
		
		duration = duration /1000;
		int hours = duration / (60*60);
		int minitues = duration / 60 - hours*60;
		int seconds = duration % 60;
		
		StringBuilder b = new StringBuilder();
		if( hours<10 )
			b.append( '0' );
		b.append( hours ).append( ':' );
		if( minitues<10 )
			b.append( '0' );
		b.append( minitues ).append( ':' );
		if( seconds<10 )
			b.append( '0' );
		b.append( seconds );
		
		return b.toString();
	}
	
	 /**
	  * Formats the date with the given pattern or, if the pattern equals the literal compared
	  * below, with the pattern from the system DATE_FORMAT setting.
	  */
	 public static CharSequence formatDate(Context context, Date date, CharSequence format){
	    	
			Date test = new Date(System.currentTimeMillis());
			
	    	try{		
		    	
		    	if (format.equals("")){
		    		ContentResolver cv = context.getContentResolver();
		    		String strDateFormat = android.provider.Settings.System.getString(cv, android.provider.Settings.System.DATE_FORMAT);
		    		format = strDateFormat==null?"":strDateFormat;
		    	}
		    	
		    	
				// If formatting throws, the exception is logged and the pattern itself is returned
				// in place of a date.
				return android.text.format.DateFormat.format(format, date);

			}catch (Exception e){
				LogUtils.logDebugException( "MVGeneralUtils", (String) format,  e);
			}
			
			return format;
	    }
	    
	    public static String formatTime(Context context, Date time){
	    	
		    	ContentResolver cv = context.getContentResolver();
		    	// TIME_12_24 holds the user's clock preference as a string. A missing setting is
		    	// null and is handled separately when the pattern is chosen.
		    	String strDateFormat = android.provider.Settings.System.getString(cv, android.provider.Settings.System.TIME_12_24);
				
				String timeFormat = (strDateFormat==null)?"":((strDateFormat.equals("24"))?"":"");
		    	
				return (String) android.text.format.DateFormat.format(timeFormat, time.getTime());
	    }
	    

	    
	    /**
	     * Copies the raw resource only if the app-private file does not exist yet, so later calls
	     * keep the first copy even if the resource changes.
	     */
	    public static void copyRawResourceToFile(Context ctx,String fileName,int resId){
	    	File file=ctx.getFileStreamPath(fileName);
	    	if (file.exists()){
	    		return;
	    	}
	    	InputStream in=ctx.getResources().openRawResource(resId);
	    	FileOutputStream out;
	    	try{
	    		String path=file.getAbsolutePath();
				out = new FileOutputStream(path);
	    	}catch (IOException e) {
	    		LogUtils.logErrorException( "MVGeneralUtils", "cannot open output stream file",e);
	    		return;
			}
	    	try{
		    	int ch=-1;
		    	// Copies one byte per read call, without a buffer.
		    	while((ch=in.read())!=-1){
		    		out.write(ch);
		    	}
	    	}catch (IOException e) {
	    		LogUtils.logErrorException( "MVGeneralUtils", "error during writing file",e);
			}finally{
				// Both streams are closed in the finally block, each in its own try, so a failure
				// closing the input still lets the output close.
				try{
					in.close();
				}catch (Throwable e) {}
				try{
					out.close();
				}catch (Throwable e) {}        		
			}
	    }

	    /**
	     * Builds one HTML document from the strings, turning "((" and "))" into tag brackets. For
	     * example, "((b))Hi" becomes "<b>Hi". Each entry is prefixed according to isCountryEmpty.
	     */
	    public static String buildHtml(Context context,String[] value){
	    	String htmlBody = "<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-16le\"><body>";
	    	
	    	// The locale check runs once and applies to every entry.
	    	boolean isRTL = isCountryEmpty();
	    	
	    	String rtl = "<p align='right'>";
	    	String ltr = "";
	    	String end = "";
	    	
	    	StringBuilder sb = new StringBuilder(htmlBody);
	    	
	    	for(int i = 0; i < value.length; i++){
	    		
	    		//Start.
	    		if (isRTL){
	    			sb.append(rtl);
	    		}else{
	    			sb.append(ltr);
	    		}
	    		
	    		// "((" and "))" stand for "<" and ">"
	    		sb.append(value[i].replace("((", "<").replace("))", ">"));
	    		
	    		//End.
	    		if (isRTL){
	    			sb.append(end);
	    		}else{
	    			sb.append(end);
	    		}
	    	}
	    	
            sb.append("</body></html>");
            
	    	// Both replace calls run on the whole finished page, after the closing tags have been
	    	// appended.
	    	return sb.toString().replace("", DeviceInfo.getDeviceInfo(context)).replace("", ConfigHelper.getConfig(context));
	    	
	    }

}
