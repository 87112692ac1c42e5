package com.oblezo.transaction;

import com.oblezo.sip.stack.message.CallEndReason;

/** A final response that a client transaction received, by its To tag. */
final class ResponseRecord {
    final String tag;
    final CallEndReason response;

    ResponseRecord(String tag, CallEndReason response) {
        this.tag = tag;
        this.response = response;
    }
}
