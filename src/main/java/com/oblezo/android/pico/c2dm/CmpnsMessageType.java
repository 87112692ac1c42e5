/*
 * Maps the messageType attribute of a push message to a constant by exact string match on each
 * constant's code.
 */
package com.oblezo.android.pico.c2dm;

public enum CmpnsMessageType {
    OTHER(""),
    XMPP_NEW_JOINER("c.a.n.n.j"),
    XMPP_NEW_MESSAGE("c.a.n.i.m"),
    XMPP_NEW_MESSAGE_MULTICHAT("c.a.n.i.m.m"),
    BALANCE_UPDATE("c.a.n.b"),
    NEW_SOCIAL_JOINER("c.a.n.n.j.s"),
    MISSED_CALL("c.a.n.m.c"),
    INCOMING_CALL("c.a.n.i.c"),
    EXPIRREATION_WARNING("c.a.n.s.e.w"),
    SOCIAL_CONNECTION_APPROVAL("c.a.n.s.p.a"),
    CUSTOME_MESSAGE("c.a.n.c"),
    KEEP_ALIVE_RELOAD_CONFIGURATION_MESSAGE("c.a.n.r.c"),
    LNP("c.a.n.l"),;

    private final String code;
    CmpnsMessageType(String code) {
        this.code = code;
    }

    /**
     * Scans the constants in declaration order. A null or unknown code matches none of them and
     * yields OTHER, so callers never receive null.
     */
    public static CmpnsMessageType fromCode(String code) {
        for (CmpnsMessageType item : CmpnsMessageType.values()) {
            if (item.code.equals(code)) {
                return item;
            }
        }
        return OTHER;
    }
}
