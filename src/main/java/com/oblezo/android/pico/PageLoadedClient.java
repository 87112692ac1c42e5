package com.oblezo.android.pico;

import android.app.Dialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the web page's links in its view and closes the busy dialog once the page is loaded.
 */
final class PageLoadedClient extends WebViewClient {
    final WebPageActivity activity;
    final Dialog busy;
    final WebView view;

    PageLoadedClient(WebPageActivity activity, Dialog busy, WebView view) {
        this.activity = activity;
        this.busy = busy;
        this.view = view;
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        if (busy.isShowing() && !activity.isFinishing()) {
            busy.dismiss();
        }
    }
}
