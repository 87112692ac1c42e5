package com.oblezo.ws.hostlynx.services.integration.client.v2;

import com.oblezo.ws.hostlynx.services.distribution.client.base.OperationFailureReasons;

/**
 * The answer to a request to reactivate the service for the customer.
 */
public final class ReactivateServiceResultWrapper {

    private final OperationFailureReasons failureReason;

    public ReactivateServiceResultWrapper(OperationFailureReasons failureReason) {
        this.failureReason = failureReason;
    }

    public OperationFailureReasons getFailureReason() {
        return failureReason;
    }
}
