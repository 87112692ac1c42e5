/*
 * Shows a web page in a WebView with JavaScript and zoom enabled. The page address comes from a
 * string resource with its placeholder replaced by the stored UUID, and a busy dialog stays up
 * while the page loads.
 */
package com.oblezo.android.pico;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.android.pico.ui.BusyDialog;

public class WebPageActivity extends BasePicoActivity {

    /**
     * Every occurrence of this text in the URL resource is replaced, not only the first.
     */
    private final String placeholder = "${uuid}";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_page);

        WebView topic = (WebView) findViewById(R.id.webPage);
        WebSettings webSetting = topic.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setBuiltInZoomControls(true);
        topic.requestFocusFromTouch();
        // This plain client is replaced further down by PageLoadedClient, which is set once the
        // busy dialog exists so it can be handed to the client.
        topic.setWebViewClient(new WebViewClient());

        String url = getString(R.string.web_page_url);
        // Example: a resource ending in "id=${uuid}" with stored UUID "abc" loads the address
        // ending in "id=abc".
        url = url.replace(placeholder, Prefs.getString(PrefKey.SP_UUID_KEY));
        topic.loadUrl(url);

        final BusyDialog busy = new BusyDialog(this);
        busy.setMessage(getString(R.string.progress_message));
        busy.setTitle(getString(R.string.progress_title));
        busy.show();

        topic.setWebViewClient(new PageLoadedClient(this, busy, topic));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, and the key event is still passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
