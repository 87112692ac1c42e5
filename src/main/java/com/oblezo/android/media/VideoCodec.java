package com.oblezo.android.media;

/**
 * A video codec the engine offers, as the video settings store it.
 */
public class VideoCodec {
	public enum CODEC_MIME {
		H264
	}

	public enum CODEC_RESOLUTION {
		MEDIUM
	}

	private CODEC_MIME codecMime;
	private CODEC_RESOLUTION resolution;
	private boolean enabled = true;
	private boolean selected;
	/** H264's profile-level-id, from the fmtp of the call; until then Constrained Baseline, level 3.1 (RFC 6184). */
	private String profileLevel = "42e01f";

	public VideoCodec(CODEC_MIME codecMime, CODEC_RESOLUTION resolution) {
		this.codecMime = codecMime;
		this.resolution = resolution;
	}

	public CODEC_MIME getCodecMime() {
		return codecMime;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getProfileLevel() {
		return profileLevel;
	}

	public void setProfileLevel(String profileLevel) {
		this.profileLevel = profileLevel;
	}

	@Override
	public String toString() {
		return codecMime + " " + resolution + (profileLevel != null ? " " + profileLevel : "")
				+ (enabled ? "" : " disabled");
	}
}
