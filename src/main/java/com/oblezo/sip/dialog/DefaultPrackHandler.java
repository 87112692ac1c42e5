package com.oblezo.sip.dialog;

import com.oblezo.log.LogUtils;

/** The PRACK handler of a dialog that sets none: the PRACK is answered and logged. */
final class DefaultPrackHandler implements CallFilterItem {

    @Override
    public void onPrack() {
        LogUtils.logDebug("Dialog", "PRACK received");
    }
}
