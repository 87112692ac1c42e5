/*
 * Handles a tap in the country list. The entry at the tapped position is read either as an
 * IntegrationDomain or as a map with countryName, countryCode and domainName keys. Its domain name
 * is kept on the activity, and the third page shows the country's name and flag.
 */
package com.oblezo.android.pico.login;

import android.view.View;
import android.widget.AdapterView;

import com.oblezo.android.pico.DrawableIds;
import com.oblezo.ws.hostlynx.services.integration.client.v2.IntegrationDomain;

import java.util.Map;

/**
 * A country of the list: it is shown, with its flag, on the third panel for confirmation.
 */
final class CountryItemClickListener implements AdapterView.OnItemClickListener {
    private final UPCCountrySelection activity;

    CountryItemClickListener(UPCCountrySelection activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes domains directly, so the list rows must keep the order of domains.
        Object item = activity.domains.get(position);
        String countryName;
        String countryCode;
        if (item instanceof IntegrationDomain) {
            IntegrationDomain domain = (IntegrationDomain) item;
            countryName = domain.getCountryName();
            countryCode = domain.getCountryCode();
            activity.domainName = domain.getDomainName();
        } else {
            Map map = (Map) item;
            countryName = map.get("countryName").toString();
            countryCode = map.get("countryCode").toString();
            activity.domainName = map.get("domainName").toString();
        }
        // The flag is looked up by name from the lower-cased code, e.g. "DE" looks for
        // country_selection_de; when no such drawable exists getIdentifier gives 0 and
        // country_default is used.
        int icon = activity.getResources().getIdentifier("country_selection_" + countryCode.toLowerCase(), "drawable",
                activity.getPackageName());
        activity.logoView.setImageResource(icon == 0 ? DrawableIds.country_default : icon);
        activity.titleView.setText(countryName);
        activity.swipePage(ViewState.THIRD_PAGE);
    }
}
