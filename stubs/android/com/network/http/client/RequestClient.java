package com.network.http.client;

/**
 * Stand-in for the HTTP client library's request client, which can't be had: SettingsBase holds
 * one and calls none of its members, so it has none.
 */
public class RequestClient {
}
