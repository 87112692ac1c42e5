package com.ixlator.android.media;

/**
 * Stand-in for the native voice engine's binding (see README, Stand-ins): the parameter block that
 * the engine takes; the callers leave it at the engine's defaults.
 */
public class VADParamsAC {
}
