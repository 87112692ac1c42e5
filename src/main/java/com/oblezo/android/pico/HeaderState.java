package com.oblezo.android.pico;

/**
 * Which panels the dial pad's header shows (BaseDialPadHeaderActivity.swipePage): the brand, the
 * contact that matches the number, nothing but their space, or nothing at all.
 */
final class HeaderState {
    static final int BRANDED = 1;
    static final int DIALPAD = 2;
    static final int EMPTY = 4;
    static final int DISABLED = 5;

    private HeaderState() {
    }
}
