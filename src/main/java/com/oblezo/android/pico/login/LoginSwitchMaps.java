/*
 * Turns a login step, a service failure reason or a login result into the case number that
 * UPCLoginActivity switches on. The tables are filled once, by the static block, when the class
 * first loads.
 */
package com.oblezo.android.pico.login;

import com.oblezo.ws.hostlynx.services.distribution.client.base.OperationFailureReasons;

/**
 * The case numbers of UPCLoginActivity's switches: by login step (step - 1), by the ordinal of the
 * service's failure reason, and by the ordinal of the login result; 0 where none applies.
 */
final class LoginSwitchMaps {
    /**
     * Indexed by step minus one, each slot holds the step itself: LoginStep.TERMS, which is 6,
     * reads steps[5] = 6. A step outside 1 to 8 would index out of range.
     */
    static final int[] steps = {1, 2, 3, 4, 5, 6, 7, 8};
    /**
     * Sized by the enum's value count, so every failure reason has a slot. A reason given no entry
     * below, such as SERVER_ERROR, reads 0.
     */
    static final int[] serverResults = new int[OperationFailureReasons.values().length];
    static final int[] loginResults = new int[LoginResult.values().length];

    static {
        serverResults[OperationFailureReasons.DEVICE_NOT_ACTIVATED.ordinal()] = 1;
        serverResults[OperationFailureReasons.TC_NO_MIGRATION.ordinal()] = 2;
        serverResults[OperationFailureReasons.NO_TELEPHONY.ordinal()] = 3;
        serverResults[OperationFailureReasons.MAX_NR_OF_CLIENTS_REACHED.ordinal()] = 4;
        serverResults[OperationFailureReasons.SERVICE_IS_DISABLED.ordinal()] = 5;
        serverResults[OperationFailureReasons.SERVICE_DEACTIVATED.ordinal()] = 6;
        serverResults[OperationFailureReasons.ACCOUNT_LOCKED.ordinal()] = 7;
        serverResults[OperationFailureReasons.USER_IS_LOCKED.ordinal()] = 8;
        serverResults[OperationFailureReasons.USER_TEMPORARILY_LOCKED.ordinal()] = 9;
        serverResults[OperationFailureReasons.USER_DOES_NOT_EXIST.ordinal()] = 10;
        // Shares case 10 with USER_DOES_NOT_EXIST, so both reasons take the same branch.
        serverResults[OperationFailureReasons.AUTHORIZATION_REQUIRED.ordinal()] = 10;
        serverResults[OperationFailureReasons.PASSWORD_CHANGED_NEED_ACTIVATE.ordinal()] = 11;

        // Every LoginResult constant gets an entry below. Several share a case (8, 10 and 12), and
        // because the numbers skip values, 0 never comes up.
        loginResults[LoginResult.NO_TELEPHONY.ordinal()] = 2;
        loginResults[LoginResult.MAX_NR_OF_CLIENTS_REACHED.ordinal()] = 4;
        loginResults[LoginResult.SUCCESS.ordinal()] = 6;
        loginResults[LoginResult.TC_NO_MIGRATION.ordinal()] = 7;
        loginResults[LoginResult.SERVICE_IS_DISABLED.ordinal()] = 8;
        loginResults[LoginResult.ACCOUNT_LOCKED.ordinal()] = 8;
        loginResults[LoginResult.USER_IS_LOCKED.ordinal()] = 8;
        loginResults[LoginResult.USER_DOES_NOT_EXIST.ordinal()] = 8;
        loginResults[LoginResult.DEVICE_DELETED.ordinal()] = 10;
        loginResults[LoginResult.SERVICE_DEACTIVATED.ordinal()] = 10;
        loginResults[LoginResult.UPDATE_VERSION.ordinal()] = 12;
        loginResults[LoginResult.CRITICAL_UPDATE_VERSION.ordinal()] = 12;
    }

    private LoginSwitchMaps() {
    }
}
