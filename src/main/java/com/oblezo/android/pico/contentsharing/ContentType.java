/*
 * Names the kinds of shared content and converts between them and text. A category name or file
 * path resolves to a constant, falling back to OTHER. Each constant gives its MIME top-level type
 * and a localized label, and the recording kinds share the type and label of their plain
 * counterparts.
 */
package com.oblezo.android.pico.contentsharing;

import com.oblezo.android.infra.AppContext;
import com.oblezo.android.pico.StringIds;

public enum ContentType {

	IMAGE, AUDIO, AUDIO_RECORDING, VIDEO, VIDEO_RECORDING, LOCATION, OTHER, CROP1, CROP2;

	/**
	 * Any failure of valueOf, such as a null or unknown name, gives OTHER; matching is
	 * case-sensitive, so "image" gives OTHER while "IMAGE" gives IMAGE.
	 */
	public static ContentType valueOfOrDefault(String name) {
		ContentType type;
		try {
			type = ContentType.valueOf(name);
		} catch (Throwable e) {
			type = OTHER;
		}
		return type;
	}

	public static ContentType fromMimeType(String mimeType) {
		String mediaType = MediaUtils.getMimeCategory(mimeType);
		return valueOfOrDefault(mediaType);
	}

	/**
	 * Checks image, audio, then video; "audio/mpeg" gives AUDIO and anything unmatched gives null.
	 */
	public static ContentType fromPrefix(String prefix) {
		ContentType type = null;

		if (prefix.startsWith(IMAGE.getMediaType())) {
			type = IMAGE;
		} else if (prefix.startsWith(AUDIO.getMediaType())) {
			type = AUDIO;
		} else if (prefix.startsWith(VIDEO.getMediaType())) {
			type = VIDEO;
		}

		return type;
	}

	/**
	 * LOCATION, OTHER and both CROP kinds return the empty string.
	 */
	public final String getMediaType() {
		String type = "";
		switch (this) {
		case IMAGE:
			type = "image";
			break;
		case AUDIO:
			type = "audio";
			break;
		case VIDEO:
			type = "video";
			break;
		case AUDIO_RECORDING:
			type = "audio";
			break;
		case VIDEO_RECORDING:
			type = "video";
			break;
		}
		return type;
	}

	public final String getLabel() {
		String label = "";
		switch (this) {
		case IMAGE:
			label = AppContext.get().getString(StringIds.labelImage);
			break;
		case AUDIO:
			label = AppContext.get().getString(StringIds.labelAudio);
			break;
		case VIDEO:
			label = AppContext.get().getString(StringIds.labelVideo);
			break;
		case LOCATION:
			label = AppContext.get().getString(StringIds.labelLocation);
			break;
		case VIDEO_RECORDING:
			label = AppContext.get().getString(StringIds.labelRecording);
			break;
		case AUDIO_RECORDING:
			label = AppContext.get().getString(StringIds.labelRecording);
			break;
		}
		return label;
	}
}
