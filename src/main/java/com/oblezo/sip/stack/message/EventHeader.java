package com.oblezo.sip.stack.message;

/** The Event header: event package with parameters such as id. */
public class EventHeader extends TokenHeader {

    public EventHeader() {
        super("Event", null);
    }

    public final String getEventType() {
        return token;
    }

    public final void setEventType(String eventType) {
        token = eventType;
        changed();
    }
}
