package com.ixlator.android.media.auxiliary;

/**
 * Stand-in for the native voice engine's binding (see README, Stand-ins): the automatic gain
 * control parameters; a null block keeps the engine's defaults.
 */
public class AGCParamsAC {
}
