package com.oblezo.transaction;

/** States of a transaction (RFC 3261 17), in the order that the code compares. */
public enum TransactionState {
    CREATED,
    TRYING,
    PROCEEDING,
    COMPLETED,
    CONFIRMED,
    TERMINATED
}
