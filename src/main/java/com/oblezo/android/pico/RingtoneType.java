package com.oblezo.android.pico;

/**
 * The kind of a RingtoneItem: a system sound (or, with no URI, the app's own ringtone), silence,
 * or an audio file that the user added.
 */
public final class RingtoneType {
    public static final int DEFAULT = 0;
    public static final int SILENT = 1;
    public static final int FILE = 2;

    private RingtoneType() {
    }
}
