/*
 * Screen for video settings. It lists the available video codecs with none selected and shows a
 * checkbox seeded from the stored video preference. Save, cancel and checkbox changes are each
 * handled by their own listener classes.
 */
package com.oblezo.android.pico;

import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.oblezo.android.media.VideoCodec;
import com.oblezo.android.media.VideoCodecList;
import com.oblezo.android.pico.adapters.CodecAdapter;
import com.oblezo.android.pico.settings.TriState;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.android.pico.prefs.TypedPrefKey;
import com.oblezo.log.LogUtils;

import java.util.ArrayList;

public class VideoSettingsActivity extends BasePicoActivity {

    private static String tag = VideoSettingsActivity.class.getSimpleName();

    private boolean dirty = false;

    CodecAdapter codecAdapter;
    ArrayList codecs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_settings);

        LogUtils.logDebug(tag, "onCreate");

        // Reset on every create, so a recreated screen starts out not dirty.
        dirty = false;
        codecs = VideoCodecList.getInstance().getAvailableCodecs();
        // Every available codec is unselected before the list is built, so the screen opens with
        // no codec chosen.
        for(VideoCodec codec : (ArrayList<VideoCodec>)codecs)
            codec.setSelected(false);

        codecAdapter = new CodecAdapter(codecs, VideoSettingsActivity.this, R.layout.video_codec_item);

        ListView list = (ListView) findViewById(R.id.codecList);
        list.setAdapter(codecAdapter);

        CheckBox cb = (CheckBox) findViewById(R.id.videoEnabledCheckBox);

        Button saveButton = ((Button)findViewById(R.id.saveButton));
        // The save listener is given the checkbox along with the activity.
        saveButton.setOnClickListener(new SaveClickListener(this, cb));

        Button cancelButton = (Button) findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new CancelClickListener(this));

        boolean cv = Prefs.getTypedEnum(TypedPrefKey.VIDEO_ENABLED_ENUM_EXTENDED_BOOLEAN) == TriState.TRUE;
        // Checked only when the preference is exactly TRUE. The change listener is attached after
        // setChecked, so seeding the box does not trigger it.
        cb.setChecked(cv);
        cb.setOnCheckedChangeListener(new VideoEnabledChangeListener(this));
    }

}
