package com.oblezo.android.pico;

/**
 * Declares an empty final class with no fields or methods.
 */
final /* synthetic */ class CallStateSwitchMap {
}
