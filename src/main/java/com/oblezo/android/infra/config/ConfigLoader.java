package com.oblezo.android.infra.config;

import com.oblezo.android.infra.AppContext;
import com.oblezo.registration.RegistrationManager;
import com.oblezo.sdp.model.CodecInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the client's codec and SIP stack configuration from the resources.
 */
public final class ConfigLoader {
	private ConfigLoader() {
	}

	/** The codecs of an array resource, an item "name|payloadType" each. */
	public static List<CodecInfo> loadCodecs(int arrayRes) {
		List<CodecInfo> codecs = new ArrayList<>();
		for (String item : AppContext.getContext().getResources().getStringArray(arrayRes)) {
			String[] parts = item.split("\\|");
			codecs.add(new CodecInfo(parts[0].trim(), Integer.parseInt(parts[1].trim())));
		}
		return codecs;
	}

	/** The codec of the list with this name ("PCMU/8000", any case), or null. */
	public static CodecInfo findCodec(List<CodecInfo> codecs, String name) {
		for (CodecInfo codec : codecs) {
			if (codec.getName().equalsIgnoreCase(name)) {
				return codec;
			}
		}
		return null;
	}

	/**
	 * Configures the SIP stack from an array resource of "name=value" items (ptime: the packet
	 * time the SDP offers), and whether the far end's ptime is followed (sdpPtimeEnabled).
	 */
	public static void load(int arrayRes, boolean sdpPtimeEnabled) {
		RegistrationManager stack = RegistrationManager.getInstance();
		for (String item : AppContext.getContext().getResources().getStringArray(arrayRes)) {
			String[] pair = item.split("=", 2);
			if (pair.length == 2 && pair[0].trim().equals("ptime")) {
				stack.defaultPtime = Integer.parseInt(pair[1].trim());
			}
		}
		stack.ignoreRemotePtime = !sdpPtimeEnabled;
	}
}
