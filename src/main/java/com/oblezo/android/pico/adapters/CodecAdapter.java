/*
 * Shows VideoCodec objects as check-box rows and reuses recycled rows; each box writes its state
 * straight into its codec through a listener created for that row.
 */
package com.oblezo.android.pico.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.oblezo.android.media.VideoCodec;
import com.oblezo.android.pico.R;

import java.util.ArrayList;

/**
 * The video codecs of the video settings, a check box a codec: checked, the codec is chosen.
 */
public class CodecAdapter extends ArrayAdapter<VideoCodec> {
    private final int rowLayout;

    public CodecAdapter(ArrayList codecs, Activity activity, int rowLayout) {
        super(activity, rowLayout, codecs);
        this.rowLayout = rowLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates through the activity's LayoutInflater, so the context must be an Activity,
        // which the constructor's parameter type ensures.
        View row = convertView != null ? convertView
                : ((Activity) getContext()).getLayoutInflater().inflate(rowLayout, parent, false);
        CheckBox box = (CheckBox) row.findViewById(R.id.codecCheckBox);
        VideoCodec codec = getItem(position);
        // The listener is cleared before setChecked so that a recycled row's old listener does not
        // write this codec's state into the codec the row showed last.
        box.setOnCheckedChangeListener(null);
        box.setChecked(codec.isSelected());
        box.setText(codec.toString());
        // A new listener on each bind ties the box to the codec now at this position.
        box.setOnCheckedChangeListener(new CodecCheckListener(codec));
        return row;
    }

    /** A codec's check box: it chooses the codec. */
    private static final class CodecCheckListener implements CompoundButton.OnCheckedChangeListener {
        private final VideoCodec codec;

        CodecCheckListener(VideoCodec codec) {
            this.codec = codec;
        }

        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
            codec.setSelected(checked);
        }
    }
}
