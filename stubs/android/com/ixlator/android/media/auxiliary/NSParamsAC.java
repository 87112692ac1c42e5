package com.ixlator.android.media.auxiliary;

/**
 * Stand-in for the native voice engine's binding (see README, Stand-ins): the noise suppression
 * level.
 */
public class NSParamsAC {
	public int NsLevel;
}
