package com.oblezo.ws.hostlynx.services.integration.client.v2;

import com.oblezo.ws.hostlynx.services.distribution.client.base.OperationFailureReasons;

/**
 * The answer to a request to uninstall the service from the device.
 */
public final class UninstallServiceResultWrapper {

    private final OperationFailureReasons failureReason;

    public UninstallServiceResultWrapper(OperationFailureReasons failureReason) {
        this.failureReason = failureReason;
    }

    public OperationFailureReasons getFailureReason() {
        return failureReason;
    }
}
