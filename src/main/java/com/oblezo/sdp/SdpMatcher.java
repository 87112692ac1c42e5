package com.oblezo.sdp;

import com.oblezo.sdp.model.CodecInfo;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Compares the media of an SDP body with the codecs that the client offers.
 */
public final class SdpMatcher {

    private SdpMatcher() {
    }

    /**
     * True when the body has a video stream with a port and one of its rtpmap codecs is among
     * codecs (by name, "H264" matching "H264/90000").
     */
    public static boolean matchesCodecs(byte[] body, List<CodecInfo> codecs) throws SdpException {
        if (body == null || body.length == 0) {
            return false;
        }
        boolean video = false;
        for (String line : new String(body, StandardCharsets.UTF_8).split("\r?\n")) {
            if (line.startsWith("m=")) {
                String[] parts = line.substring(2).split(" ");
                if (parts.length < 3) {
                    throw new SdpException("bad media line: " + line);
                }
                video = parts[0].equals("video") && !parts[1].equals("0");
            } else if (video && line.startsWith("a=rtpmap:")) {
                String[] parts = line.substring(9).split(" ", 2);
                if (parts.length < 2) {
                    throw new SdpException("bad rtpmap: " + line);
                }
                String name = parts[1].trim().split("/")[0];
                for (CodecInfo codec : codecs) {
                    if (codec.getName().split("/")[0].equalsIgnoreCase(name)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
