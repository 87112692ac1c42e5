/*
 * Shows a static HTML page in a WebView. Each subclass passes a content page type and a
 * string-array resource id. onCreate first asks FeatureFlags for HTML under the type's name and
 * falls back to the string array, turning the chosen lines into a page with
 * GeneralUtils.buildHtml.
 */
package com.oblezo.android.pico;

import android.os.Bundle;
import android.text.Spanned;
import android.util.Xml;
import android.webkit.WebView;

import com.oblezo.android.infra.AppContext;
import com.oblezo.log.GeneralUtils;
import com.oblezo.ws.hostlynx.services.distribution.DistributionEnums;

public class BaseWebViewActivity extends BasePicoActivity
{

	protected final DistributionEnums.ContentPageType contentPageType;
	protected final int contentStringsId;

	protected BaseWebViewActivity( final DistributionEnums.ContentPageType contentPageType
			                         , final int contentStringsId )
	{
		this.contentPageType = contentPageType;
		this.contentStringsId = contentStringsId;
	}


	@Override
	public void onCreate( final Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);

		setContentView( R.layout.web_view ); //The same for all

		final String name = contentPageType.name();

		String content;

		final WebView webView = (WebView) findViewById(R.id.web_view);

		final Spanned html = FeatureFlags.getHtmlContent( name );
		if( html != null)
		{
			// The HTML is split into lines, so it reaches buildHtml in the same form as the array
			// entries.
			content = GeneralUtils.buildHtml(this, html.toString().split( "\n" ) );
		}
		else
		{
			final String[] content_strings =
					AppContext.get().getResources().getStringArray
							( contentStringsId );

			content = GeneralUtils.buildHtml( BaseWebViewActivity.this, content_strings );
		}

		// The page is loaded with a null base URL and null history URL, as UTF-8 HTML.
		webView.loadDataWithBaseURL( null, content, "text/html", "UTF-8", null );
	}
}
