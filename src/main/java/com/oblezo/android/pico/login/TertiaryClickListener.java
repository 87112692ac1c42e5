package com.oblezo.android.pico.login;

import android.view.View;

/**
 * The third panel's other button: back to the list, to pick another country.
 */
final class TertiaryClickListener implements View.OnClickListener {
    private final UPCCountrySelection activity;

    TertiaryClickListener(UPCCountrySelection activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.swipePage(ViewState.SECOND_PAGE);
    }
}
