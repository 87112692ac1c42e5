package com.oblezo.android.pico.ui;

/**
 * Told how the user left a dialog of ConnectionHelper: by its button (onAction) or by closing
 * it (onDismiss); each callback takes the one it needs.
 */
public interface DialogCallback {

    default void onAction() {
    }

    default void onDismiss() {
    }
}
