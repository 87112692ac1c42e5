/*
 * Opens a fixed screen when a bound button is tapped. When the button was bound with an embedded
 * page, the page's name is added to the intent.
 */
package com.oblezo.android.pico;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.oblezo.android.pico.login.EmbeddedPage;

/**
 * A button bound by BasePicoActivity.bindButton: opens its screen, with the embedded page to
 * load when one is given.
 */
final class StartActivityClickListener implements View.OnClickListener {
    private final BasePicoActivity activity;
    private final Class<? extends Activity> activityClass;
    /**
     * Null means the screen is opened with no embedded page.
     */
    private final EmbeddedPage page;

    StartActivityClickListener(BasePicoActivity activity, Class<? extends Activity> activityClass, EmbeddedPage page) {
        this.activity = activity;
        this.activityClass = activityClass;
        this.page = page;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, activityClass);
        // With no page, the intent carries no "Embedded-Type" extra. Otherwise the extra holds the
        // page's toString value, which the opened screen has to read under the same key.
        if (page != null) {
            intent.putExtra("Embedded-Type", page.toString());
        }
        activity.startActivity(intent);
    }
}
