package com.oblezo.sdp.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDP names and clock rates of the codec names that the login service gives ("PCMU",
 * "G722", "opus/48000" ...).
 */
public final class CodecNames {
    private static final Map<String, Integer> RATES = new HashMap<String, Integer>();

    static {
        RATES.put("opus", 48000);
        RATES.put("silk", 16000);
        RATES.put("amr-wb", 16000);
        RATES.put("speex", 8000);
    }

    private CodecNames() {
    }

    /** The name without a clock rate. */
    public static String getName(String codec) {
        int slash = codec.indexOf('/');
        return (slash < 0 ? codec : codec.substring(0, slash)).trim();
    }

    /** The clock rate written after the name, else the codec's usual one (8000 for most). */
    public static int getClockRate(String codec) {
        int slash = codec.indexOf('/');
        if (slash >= 0) {
            return Integer.parseInt(codec.substring(slash + 1).split("/")[0].trim());
        }
        Integer rate = RATES.get(getName(codec).toLowerCase());
        return rate == null ? 8000 : rate;
    }
}
