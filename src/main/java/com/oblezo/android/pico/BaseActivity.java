package com.oblezo.android.pico;

/**
 * The root of every screen: the language-file layouts and the action bar, under the gesture and
 * Pico screens.
 */
public class BaseActivity extends BaseLangFileActivity {
}
