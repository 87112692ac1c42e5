package com.oblezo.ws.hostlynx.services.distribution.client.base;

/**
 * The last HostLynx operation that failed, with the service's reason.
 */
public final class OperationFailure {

    private final OperationFailureReasons failureReason;

    public OperationFailure(OperationFailureReasons failureReason) {
        this.failureReason = failureReason;
    }

    public OperationFailureReasons getFailureReason() {
        return failureReason;
    }
}
