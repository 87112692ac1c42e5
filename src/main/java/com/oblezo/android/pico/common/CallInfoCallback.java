package com.oblezo.android.pico.common;

import com.oblezo.android.pico.events.EventBusListener;

/**
 * Told the name and number of the far end of the call shown, once they are known.
 */
public interface CallInfoCallback extends EventBusListener {
    void onCallInfo(String name, String number);
}
