package com.oblezo.android.pico;

/**
 * The case of BaseDialPadHeaderActivity.swipePage for each header state, by state minus one.
 */
final class HeaderStateSwitchMap {
    static final int[] CASES = {1, 2, 3, 4, 5};

    private HeaderStateSwitchMap() {
    }
}
