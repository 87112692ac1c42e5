package com.oblezo.log.ui;

/**
 * Told when the user confirms a dialog of DialogHelper.showConfirmDialog.
 */
public interface RefreshCallback {
    void onConfirm();
}
