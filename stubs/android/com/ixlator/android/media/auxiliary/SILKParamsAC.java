package com.ixlator.android.media.auxiliary;

/**
 * Stand-in for the native voice engine's binding (see README, Stand-ins): the SILK encoder
 * settings.
 */
public class SILKParamsAC {
	public int EncoderInternalSamplingRate;
	public boolean ForwardErrorCorrectionEnable;
	public int MaxAverageBitrate;
}
