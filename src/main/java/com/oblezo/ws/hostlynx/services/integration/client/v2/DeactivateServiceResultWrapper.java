package com.oblezo.ws.hostlynx.services.integration.client.v2;

import com.oblezo.ws.hostlynx.services.distribution.client.base.OperationFailureReasons;

/**
 * The answer to a request to deactivate the service for the customer.
 */
public final class DeactivateServiceResultWrapper {

    private final OperationFailureReasons failureReason;

    public DeactivateServiceResultWrapper(OperationFailureReasons failureReason) {
        this.failureReason = failureReason;
    }

    public OperationFailureReasons getFailureReason() {
        return failureReason;
    }
}
