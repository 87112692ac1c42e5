package com.oblezo.log;

/**
 * Where LogUtils sends its output (LogUtils.setOutputTarget).
 */
public final class LogLevel {

	public static final int LOGCAT = 1;
	public static final int FILE = 2;
	public static final int BOTH = LOGCAT | FILE;

	private LogLevel() {
	}
}
