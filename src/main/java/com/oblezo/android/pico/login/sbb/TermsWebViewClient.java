/*
 * Finishes showing the terms page once loading completes. It makes the web view background
 * transparent, sets the activity's signedUp flag so CancelListener stops reopening the signup
 * screen, and closes the progress dialog.
 */
package com.oblezo.android.pico.login.sbb;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.oblezo.android.pico.BasePicoActivity;

final class TermsWebViewClient extends WebViewClient {

	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// 0 is a fully transparent ARGB color, so the page is drawn over whatever lies behind the
		// view.
		view.setBackgroundColor(0);
		activity.signedUp = true;
		progressDialog.cancel();
		if (BasePicoActivity.isSpecialDevice()) {
			// Briefly showing a dialog lets the web view take focus on these devices
			AlertDialog alert = new AlertDialog.Builder(activity).create();
			alert.show();
			alert.dismiss();
			webView.requestFocus();
		}
	}

	TermsWebViewClient(SBBLoginActivity activity, ProgressDialog progressDialog,
			WebView webView) {
		super();
		this.activity = activity;
		this.progressDialog = progressDialog;
		this.webView = webView;
	}
	
	private final SBBLoginActivity activity;
	private final ProgressDialog progressDialog;
	private final WebView webView;

}
