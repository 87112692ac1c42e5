package com.oblezo.android.pico;

import android.view.View;
import android.widget.CheckBox;

import com.oblezo.android.engine.PhoneCommands;
import com.oblezo.android.media.VideoCodecList;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.android.pico.prefs.TypedPrefKey;
import com.oblezo.android.pico.settings.TriState;

/**
 * Saves the video settings: video on or off, and the codecs chosen; the engine offers them from
 * the next call on.
 */
final class SaveClickListener implements View.OnClickListener {
    private final VideoSettingsActivity activity;
    private final CheckBox videoEnabled;

    SaveClickListener(VideoSettingsActivity activity, CheckBox videoEnabled) {
        this.activity = activity;
        this.videoEnabled = videoEnabled;
    }

    @Override
    public void onClick(View v) {
        Prefs.setTypedEnum(TypedPrefKey.VIDEO_ENABLED_ENUM_EXTENDED_BOOLEAN,
                videoEnabled.isChecked() ? TriState.TRUE : TriState.FALSE);
        VideoCodecList.getInstance().saveCodecs(activity.codecs);
        PhoneCommands.configureVideoCodecs();
        activity.finish();
    }
}
