package com.ixlator.android.media.auxiliary;

/**
 * Stand-in for the native voice engine's binding (see README, Stand-ins): a codec by its engine
 * MIME name, payload type and packet time.
 */
public class CodecAC {
	private String codecMIME;
	private int codecPt;
	private int ptime;

	public String getCodecMIME() {
		return codecMIME;
	}

	public void setCodecMIME(String mime) {
		codecMIME = mime;
	}

	public void setCodecPt(int pt) {
		codecPt = pt;
	}

	public void setPtime(int ptime) {
		this.ptime = ptime;
	}
}
