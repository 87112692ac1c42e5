package com.oblezo.android.pico.genericlogin;

import com.oblezo.android.infra.AppContext;
import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.genericlogin.gvt.GVTLoginActivity;
import com.oblezo.android.pico.login.UPCLoginActivity;
import com.oblezo.android.pico.login.sbb.SBBLoginActivity;
import com.oblezo.android.pico.paltel.PaltelLoginActivity;
import com.oblezo.android.pico.peerless.PeerlessLoginActivity;
import com.oblezo.android.pico.pelephone.PelephoneLoginActivity;

/**
 * Which login variant runs: the login_type resource names it, as the build's feature flags are
 * read from the resources.
 */
public final class GenericLoginHelper {

    private GenericLoginHelper() {
    }

    public static LoginType getLoginType() {
        return LoginType.valueOf(AppContext.getContext().getString(StringIds.login_type));
    }

    /** The screen that the variant logs in with. */
    public static Class getLoginActivityClass() {
        switch (getLoginType()) {
            case PEERLESS:
                return PeerlessLoginActivity.class;
            case PELEPHONE_CLIENT:
                return PelephoneLoginActivity.class;
            case GVT_CLIENT:
                return GVTLoginActivity.class;
            case PALTEL:
                return PaltelLoginActivity.class;
            case SBB:
                return SBBLoginActivity.class;
            default:
                return UPCLoginActivity.class;
        }
    }
}
