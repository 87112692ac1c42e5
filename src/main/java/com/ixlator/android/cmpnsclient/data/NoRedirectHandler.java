/*
 * Stops the HTTP client from following redirects. isRedirectRequested always returns false, so a
 * 3xx response reaches the caller unchanged, and getLocationURI is never consulted.
 */
package com.ixlator.android.cmpnsclient.data;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.RedirectHandler;
import org.apache.http.protocol.HttpContext;

final class NoRedirectHandler implements RedirectHandler {

    NoRedirectHandler(JsonManager jsonManager) {
        this.owner = jsonManager;
    }

    final JsonManager owner;

    @Override
    public URI getLocationURI(HttpResponse response, HttpContext context) {
        return null;
    }

    @Override
    public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
        return false;
    }
}
