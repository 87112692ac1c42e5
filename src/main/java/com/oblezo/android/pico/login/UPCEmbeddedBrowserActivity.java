/*
 * Opens an in-app web page chosen by the Embedded-Type extra, which must name an EmbeddedPage
 * constant. onCreate enables JavaScript and zoom, installs EmbeddedWebViewClient, maps the
 * constant to a URL string resource and loads it. A missing or unknown name is logged and the
 * activity finishes. On the delete-device and deactivate-service pages, back opens
 * UPCDialogActivity with the matching login result instead of returning to the previous screen.
 */
package com.oblezo.android.pico.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.oblezo.android.pico.BasePicoActivity;
import com.oblezo.android.pico.LayoutIds2;
import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.ViewIds;
import com.oblezo.log.LogUtils;

public class UPCEmbeddedBrowserActivity extends BasePicoActivity {

	/**
	 * Stays null when the extra cannot be parsed, and onKeyDown then takes the default path.
	 */
	private EmbeddedPage embeddedType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds2.upc_embedded_browser);
		
		WebView wvMain = (WebView) findViewById(ViewIds.embedded_web_view);
		
		wvMain.getSettings().setJavaScriptEnabled(true);
		wvMain.getSettings().setSupportZoom(true);
		wvMain.getSettings().setBuiltInZoomControls(true);
		
		// Installed before any URL is loaded, so the first navigation already goes through it.
		wvMain.setWebViewClient(new EmbeddedWebViewClient(this));

		String extra = getIntent().getStringExtra("Embedded-Type");
		
		try {
			// valueOf throws for a null or unknown name, and the catch below logs the raw extra
			// and closes the activity.
			embeddedType = EmbeddedPage.valueOf(extra);
			
			switch (embeddedType) {
			case CONTACT_FORM:
				wvMain.loadUrl(getString(StringIds.url_contact_form));
				break;
				
			case FULLTC:
				wvMain.loadUrl(getString(StringIds.url_full_tc));
				break;
				
			case HELP_EXCEED_SIP_CLIENTS:
				wvMain.loadUrl(getString(StringIds.url_help_exceed_sip_clients));
				break;
				
			case HELP_NON_SIP_MIGRATIONS:
				wvMain.loadUrl(getString(StringIds.url_help_non_sip_migrations));
				break;
				
			case HELP_SETTINGS:
				wvMain.loadUrl(getString(StringIds.url_help_settings));
				break;
				
			case HELP_UNSUPPORTED_VERSION:
				wvMain.loadUrl(getString(StringIds.url_help_unsupported_version));
				break;
				
			case HELP_CONNECTION_ERROR:
				wvMain.loadUrl(getString(StringIds.url_help_connection_error));
				break;
				
			case HELP_SIPALG_ERROR:	
				wvMain.loadUrl(getString(StringIds.url_help_sipalg_error));
				break;
			
			case DELETE_DEVICE:
				wvMain.loadUrl(getString(StringIds.url_delete_device));
				break;
			
			case SERVICE_DEACTIVATE:
				wvMain.loadUrl(getString(StringIds.url_service_deactivate));
				break;
				
			case HELP_RESET_ERROR:
				wvMain.loadUrl(getString(StringIds.url_help_reset_error));
				break;
				
			// The two error help pages reuse the deactivate and delete URLs instead of having
			// their own.
			case HELP_DEACTIVATE_SERVICE_ERROR:
				wvMain.loadUrl(getString(StringIds.url_service_deactivate));
				break;
				
			case HELP_DELETE_DEVICE_ERROR:
				wvMain.loadUrl(getString(StringIds.url_delete_device));
				break;
				
			
			}
			
		} catch (Exception e) {
			LogUtils.logDebug("EmbeddedBrowser", "Could not get type from extra: " + getIntent().getStringExtra("Embedded-Type"));
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean normalKeyCode = false;

		if (keyCode == 4) {
			
			// Back from the delete-device or deactivate-service page opens the matching dialog and
			// finishes this activity. It returns true so the base class does not also handle back.
			if (embeddedType == EmbeddedPage.DELETE_DEVICE) {
				Intent intent = new Intent(this,
						UPCDialogActivity.class).putExtra(
								"LOGIN_RESULT",
								LoginResult.DEVICE_DELETED);
				
				startActivity(intent);
				finish();
				
				return true;
			}else if (embeddedType == EmbeddedPage.SERVICE_DEACTIVATE) {
				Intent intent = new Intent(this,
						UPCDialogActivity.class).putExtra(
								"LOGIN_RESULT",
								LoginResult.SERVICE_DEACTIVATED);
				
				startActivity(intent);
				finish();
				
				return true;
			}
		}

		// Other keys, and back on any other page, get the base class handling.
		normalKeyCode = super.onKeyDown(keyCode, event);

		return normalKeyCode;
	}	
}
