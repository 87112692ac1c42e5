package com.oblezo.sip.stack;

import com.oblezo.sip.stack.message.RouteHeader;

/** A Route that every ACK of a dialog is sent through, when one is set. */
public final class ForcedRoute {
    private static volatile RouteHeader route;

    private ForcedRoute() {
    }

    public static boolean isSet() {
        return route != null;
    }

    public static RouteHeader getRoute() {
        return (RouteHeader) route.clone();
    }
}
