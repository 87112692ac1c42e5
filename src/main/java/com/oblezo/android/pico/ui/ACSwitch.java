package com.oblezo.android.pico.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * The settings screens' on/off switch.
 */
public class ACSwitch extends Switch {

    public ACSwitch(Context context) {
        super(context);
    }

    public ACSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isOn() {
        return isChecked();
    }

    public void setOn(boolean on) {
        setChecked(on);
    }

    /** Hears each change of the switch, the user's and setOn's. */
    public void setListener(CompoundButton.OnCheckedChangeListener listener) {
        setOnCheckedChangeListener(listener);
    }
}
