package com.external.ws.client.base;

/**
 * Stand-in for the web-service client library's base class, which can't be had: SettingsBase
 * extends it and calls none of its members, so it has none.
 */
public abstract class WebServiceBase {
}
