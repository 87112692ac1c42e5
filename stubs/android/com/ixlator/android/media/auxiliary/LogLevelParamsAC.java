package com.ixlator.android.media.auxiliary;

/**
 * Stand-in for the native voice engine's binding (see README, Stand-ins): the engine's log level,
 * an ordinal of EnumsAC.LogLevel.
 */
public class LogLevelParamsAC {
	public int logLevel;
}
