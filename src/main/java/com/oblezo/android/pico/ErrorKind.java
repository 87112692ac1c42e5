package com.oblezo.android.pico;

/**
 * Which app-management action failed.
 */
enum ErrorKind {
    DEACTIVATE, UNINSTALL
}
