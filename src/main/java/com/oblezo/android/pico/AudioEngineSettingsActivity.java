package com.oblezo.android.pico;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.oblezo.android.media.AudioEngineConnection;
import com.oblezo.android.media.service.IAudioEngineService;
import com.oblezo.log.LogUtils;

/**
 * The audio engine's voice processing: echo cancellation, noise suppression and automatic gain
 * control, each set in the engine as it is switched. The engine can't be asked for them, so the
 * screen shows what it set last.
 */
public class AudioEngineSettingsActivity extends BasePicoActivity implements CompoundButton.OnCheckedChangeListener {

    private static final int[] boxes = { ViewIds.echoCancellationCheck, ViewIds.noiseSuppressionCheck,
            ViewIds.gainControlCheck };
    private static final String[] keys = { "echoCancellation", "noiseSuppression", "gainControl" };

    private SharedPreferences settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.audio_engine_settings);
        settings = getPreferences(MODE_PRIVATE);
        for (int i = 0; i < boxes.length; i++) {
            CheckBox box = (CheckBox) findViewById(boxes[i]);
            box.setChecked(settings.getBoolean(keys[i], false));
            box.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton box, boolean isChecked) {
        IAudioEngineService engine = AudioEngineConnection.getService();
        if (engine == null) {
            // Not set: the box goes back, without telling this listener again.
            LogUtils.logWarn("AudioEngineSettings", "the audio engine service is unavailable");
            box.setOnCheckedChangeListener(null);
            box.setChecked(!isChecked);
            box.setOnCheckedChangeListener(this);
            return;
        }
        int i = box.getId() == boxes[0] ? 0 : box.getId() == boxes[1] ? 1 : 2;
        try {
            if (i == 0) {
                engine.setECStatus(isChecked, 0, 0, 0);
            } else if (i == 1) {
                engine.setNSStatus(isChecked, 0);
            } else {
                engine.setAGCStatus(isChecked, 0);
            }
            settings.edit().putBoolean(keys[i], isChecked).commit();
        } catch (Exception e) {
            LogUtils.logErrorException("AudioEngineSettings", "set " + keys[i], e);
            box.setOnCheckedChangeListener(null);
            box.setChecked(!isChecked);
            box.setOnCheckedChangeListener(this);
        }
    }
}
