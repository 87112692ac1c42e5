package com.oblezo.android.pico.genericlogin;

import com.oblezo.android.infra.AppContext;
import com.oblezo.android.pico.R;

/**
 * The operator login of this build, as the login_type resource names it.
 */
public final class GenericLoginHelper {

    private GenericLoginHelper() {
    }

    public static LoginType getLoginType() {
        return LoginType.valueOf(AppContext.getContext().getString(R.string.login_type));
    }
}
