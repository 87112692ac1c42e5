package com.oblezo.android.pico.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * The on/off switch of the app's settings and login forms, as the layouts name it.
 */
public class ACSwitch extends Switch {

    public ACSwitch(Context context) {
        super(context);
    }

    public ACSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
