package com.ixlator.android.media.auxiliary;

/**
 * Stand-in for the native video engine's binding (see README, Stand-ins): the camera that a video
 * channel captures from.
 */
public class CaptureDeviceParamsAC {
	public enum ACMVE_VIDEO_CAPTURE_FACING {
		ACMVE_CAMERA_FACING_FRONT,
		ACMVE_CAMERA_FACING_BACK
	}

	public ACMVE_VIDEO_CAPTURE_FACING facing = ACMVE_VIDEO_CAPTURE_FACING.ACMVE_CAMERA_FACING_FRONT;
	public boolean landscape;
}
