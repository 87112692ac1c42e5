package com.oblezo.transaction;

/** Events that move a server transaction. */
public enum ServerTransactionEvent {
    RECEIVE_REQUEST,
    SEND_1xx,
    SEND_OK,
    SEND_407,
    SEND_NON_OK,
    SEND_407_ACK_RECV,
    SEND_NON_OK_ACK_RECV,
    ACK_TIMEOUT,
    RESPONSE_DID_NOT_SEND,
    TRANSPORT_ERROR
}
