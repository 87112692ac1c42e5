package com.oblezo.sip.stack.message;

/** The Session-Expires header (RFC 4028): delta seconds and the refresher. */
public class SessionExpiresHeader extends TokenHeader {

    public SessionExpiresHeader() {
        super("Session-Expires", null);
    }

    /** refresherUas true gives refresher=uas, false refresher=uac, null no refresher. */
    public SessionExpiresHeader(long deltaSeconds, Boolean refresherUas) {
        super("Session-Expires", Long.toString(deltaSeconds));
        if (refresherUas != null) {
            setParameter("refresher", refresherUas ? "uas" : "uac");
        }
    }

    /** null when the header names no refresher */
    public final Boolean isRefresherUas() {
        String r = getParameter("refresher");
        return r == null ? null : Boolean.valueOf(r.equalsIgnoreCase("uas"));
    }
}
