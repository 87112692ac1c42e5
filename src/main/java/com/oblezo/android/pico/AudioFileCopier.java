package com.oblezo.android.pico;

import android.content.Context;

import com.oblezo.android.infra.AppContext;
import com.oblezo.log.GeneralUtils;

/**
 * Copies the call tones and ringtones from the raw resources into the app's files, where the
 * ringer plays them by name; a file that is there already is kept.
 */
final class AudioFileCopier implements Runnable {

    @Override
    public void run() {
        Context context = AppContext.getContext();
        GeneralUtils.copyRawResourceToFile(context, "ringback.wav", RawIds.ringback);
        GeneralUtils.copyRawResourceToFile(context, "wait_call.wav", RawIds.wait_call);
        GeneralUtils.copyRawResourceToFile(context, "toot_toot.wav", RawIds.toot_toot);
        GeneralUtils.copyRawResourceToFile(context, "busy_tone.wav", RawIds.busy_tone);
        GeneralUtils.copyRawResourceToFile(context, "hangup_tone.wav", RawIds.hangup_tone);
        GeneralUtils.copyRawResourceToFile(context, "poor_call_quality.wav", RawIds.poor_call_quality);
        GeneralUtils.copyRawResourceToFile(context, "standard_call_ringtone.mp3", RawIds.standard_call_ringtone);
        GeneralUtils.copyRawResourceToFile(context, "standard_call_ringtone2.mp3", RawIds.standard_call_ringtone2);
    }
}
