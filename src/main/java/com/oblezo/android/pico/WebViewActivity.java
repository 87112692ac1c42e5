/*
 * Opens a page in a WebView with JavaScript enabled, built by appending the stored customer id to
 * a URL taken from string resources; a plain WebViewClient keeps followed links inside the view.
 */
package com.oblezo.android.pico;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;

public class WebViewActivity extends BasePicoActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);

        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // The id is appended with no separator or encoding, so the resource string must end
        // exactly where the id belongs.
        webView.loadUrl(getString(R.string.customer_page_url) + Prefs.getString(PrefKey.UPC_CUSTOMER_ID));
        webView.setWebViewClient(new WebViewClient());
    }

}
