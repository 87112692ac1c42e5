package com.oblezo.android.pico.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A login web page: the loading dialog closes when the page has loaded, and the page's listener,
 * if any, is told.
 */
final class LoginWebViewClient extends WebViewClient {
    private final WebFinishedListener listener;
    private final ProgressDialog progressDialog;
    private final WebView webView;

    LoginWebViewClient(Activity activity, WebFinishedListener listener, ProgressDialog progressDialog,
            WebView webView) {
        this.listener = listener;
        this.progressDialog = progressDialog;
        this.webView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        progressDialog.dismiss();
        webView.requestFocus();
        if (listener != null) {
            listener.onPageFinished(url);
        }
    }
}
