package com.oblezo.android.pico.login;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the embedded browser's links inside it; a page that fails to load closes the browser.
 */
final class EmbeddedWebViewClient extends WebViewClient {

    private final UPCEmbeddedBrowserActivity activity;

    EmbeddedWebViewClient(UPCEmbeddedBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        activity.finish();
    }
}
