package com.oblezo.android.infra;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.oblezo.android.pico.resources.CustomResources;

import java.util.Collections;
import java.util.Map;
import java.util.function.IntPredicate;

/**
 * For tests: the app's context (AppContext) with the resource flags that a variant turns on reading
 * "1", the texts that it sets (its login_type ...) reading theirs, the rest of the resources as they are.
 */
public final class VariantFlags {
    private VariantFlags() {
    }

    /** on is asked at each read, so a test may turn a flag on or off as it goes. */
    public static void install(Application app, IntPredicate on) {
        install(app, on, Collections.emptyMap());
    }

    public static void install(Application app, IntPredicate on, Map<Integer, String> texts) {
        Resources base = app.getResources();
        Resources flagged = new CustomResources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public CharSequence getText(int id) {
                return on.test(id) ? "1" : texts.containsKey(id) ? texts.get(id) : super.getText(id);
            }
        };
        AppContext.init(new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return flagged;
            }

            @Override
            public Context getApplicationContext() {
                return this;
            }
        }, false);
    }
}
