package com.oblezo.android.pico.login;

/**
 * The panels of the country selection: welcome, the list of countries, the chosen country.
 */
final class ViewState {
    static final int FIRST_PAGE = 1;
    static final int SECOND_PAGE = 2;
    static final int THIRD_PAGE = 3;

    private ViewState() {
    }
}
