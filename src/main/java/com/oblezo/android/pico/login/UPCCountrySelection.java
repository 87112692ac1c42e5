/*
 * Shows a country selection screen made of three panels in one layout, with exactly one panel
 * visible at a time. swipePage switches the visible panel and records it in step, and onKeyDown
 * reads step so that back returns one panel or closes the app from the first. fillCountryList
 * turns the domains list into rows with a name, domain and flag icon, and hands item clicks to
 * CountryItemClickListener. The continue, secondary and tertiary buttons are wired to their own
 * listener classes in onCreate.
 */
package com.oblezo.android.pico.login;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblezo.android.pico.BasePicoActivity;
import com.oblezo.android.pico.DrawableIds;
import com.oblezo.android.pico.LayoutIds2;
import com.oblezo.android.pico.ViewIds;
import com.oblezo.android.pico.ui.UiHelper;
import com.oblezo.android.pico.widget.IconList;
import com.oblezo.ws.hostlynx.services.integration.client.v2.IntegrationDomain;

import java.util.HashMap;
import java.util.List;

public class UPCCountrySelection extends BasePicoActivity {
	View panelOne;
	View panelTwo;
	View panelThree;

	/**
	 * Raw list that fillCountryList accepts as IntegrationDomain objects or as HashMaps holding
	 * countryCode, countryName and domainName keys.
	 */
	List domains;

	/** The domain of the country picked on the second panel. */
	String domainName;

	ImageView logoView;
	TextView titleView;

	com.oblezo.ws.config.ServiceConfig serviceConfig;

	/**
	 * Tracks the visible panel. swipePage keeps it in step with visibility, and onKeyDown reads it
	 * to decide where back leads.
	 */
	int step = ViewState.FIRST_PAGE;

	/**
	 * Sets step first, then shows one panel and hides the other two with GONE so they take no
	 * layout space. A page outside the three ViewState constants updates step but leaves
	 * visibility as it was.
	 */
	void swipePage(int page) {

		step = page;

		switch (page) {
		case ViewState.FIRST_PAGE:

			panelOne.setVisibility(View.VISIBLE);
			panelTwo.setVisibility(View.GONE);
			panelThree.setVisibility(View.GONE);

			break;

		case ViewState.SECOND_PAGE:

			panelOne.setVisibility(View.GONE);
			panelTwo.setVisibility(View.VISIBLE);
			panelThree.setVisibility(View.GONE);

			break;

		case ViewState.THIRD_PAGE:

			panelOne.setVisibility(View.GONE);
			panelTwo.setVisibility(View.GONE);
			panelThree.setVisibility(View.VISIBLE);

			break;
		}

	}

	/**
	 * Prepares UiHelper with this activity as context only when UiHelper reports it is not ready,
	 * so repeated calls do no extra work.
	 */
	void ensureReady() {
		if (!UiHelper.isReady(this)) {
			UiHelper.prepare((Context) this);
		}
	}

	/**
	 * Adds one row per domains entry, using the country name as the label and the domain name as
	 * the row value, then attaches the click handler once for the whole list.
	 */
	void fillCountryList() {
		String domainName = null;

		findViewById(ViewIds.country_list);

		IconList countryList = new IconList(this, ViewIds.country_list, LayoutIds2.country_list_item);

		String countryName = null;
		String countryCode = null;

		for (Object item : domains) {
			if (item instanceof IntegrationDomain) {
				IntegrationDomain domain = (IntegrationDomain) item;
				countryCode = domain.getCountryCode();
				countryName = domain.getCountryName();
				domainName = domain.getDomainName();
			} else if (item instanceof HashMap) {
				HashMap map = (HashMap) item;
				countryCode = map.get("countryCode").toString();
				countryName = map.get("countryName").toString();
				domainName = map.get("domainName").toString();
			}

			// Icon is looked up by country code, falling back to a default one
			int icon = getResources().getIdentifier("country_selection_" + countryCode.toLowerCase(), "drawable",
					getPackageName());
			// getIdentifier returns 0 when no matching drawable exists. For example, code DE looks
			// up country_selection_de, and a missing resource gives country_default.
			if (icon == 0) {
				icon = DrawableIds.country_default;
			}

			countryList.addItem(countryName, domainName, icon);
		}

		countryList.listView.setOnItemClickListener(new CountryItemClickListener(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		clickEnabled = false;

		setContentView(LayoutIds2.upc_country_selection);

		panelOne = findViewById(ViewIds.panel_one);
		panelTwo = findViewById(ViewIds.panel_two);
		panelThree = findViewById(ViewIds.panel_three);

		((Button) findViewById(ViewIds.continue_button)).setOnClickListener(new ContinueClickListener(this));

		titleView = (TextView) findViewById(ViewIds.title_text);
		logoView = (ImageView) findViewById(ViewIds.logo_image);

		((Button) findViewById(ViewIds.secondary_button))
				.setOnClickListener(new SecondaryClickListener(this));

		((Button) findViewById(ViewIds.tertiary_button)).setOnClickListener(new TertiaryClickListener(this));

		// Starts on the first panel so that step and panel visibility agree from the first frame.
		swipePage(ViewState.FIRST_PAGE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean back = true;

		// Back moves one panel back, or closes the app from the first panel. back stays true, so
		// the event is reported as handled in every case.
		if (keyCode == 4) // Back
		{
			switch (step) {
			case ViewState.FIRST_PAGE:
				BasePicoStart.closeApp(true);
				break;

			case ViewState.SECOND_PAGE:
				swipePage(ViewState.FIRST_PAGE);
				break;

			case ViewState.THIRD_PAGE:
				swipePage(ViewState.SECOND_PAGE);
				break;
			}
		} else
			back = super.onKeyDown(keyCode, event);

		return back;

	}

}
