package com.oblezo.android.pico.customization;

import android.graphics.drawable.Drawable;

import com.oblezo.android.infra.AppContext;
import com.oblezo.android.pico.BasePicoActivity;
import com.oblezo.android.pico.R;

/**
 * The operator's branding of the dial pad (feature_custom_branding): its logo in the header.
 */
public final class CustomBranding {

    private CustomBranding() {
    }

    public static boolean hasCustomBranding() {
        return Boolean.parseBoolean(AppContext.getContext().getString(R.string.feature_custom_branding));
    }

    /** The brand's logo as the login state shows it. */
    public static Drawable getBrandDrawable() {
        return BasePicoActivity.getBrandDrawable();
    }
}
