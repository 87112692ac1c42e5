package com.ixlator.android.media.auxiliary;

/**
 * Stand-in for the native voice engine's binding (see README, Stand-ins): the OPUS encoder
 * settings, with the engine's defaults.
 */
public class OPUSParamsAC {
	public int minPtime = 10;
	public int maxPtime = 60;
	/** 0 narrowband (8 kHz) to 4 fullband (48 kHz). */
	public int maxBandWidth = 4;
	public boolean cbr = false;
	public boolean inbandFEC = false;
}
