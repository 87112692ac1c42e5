/*
 * Handles a tap on a domain row. It marks the row selected in DomainListAdapter, stores the domain
 * name in UPC_DOMAIN and points CmmsApi at that domain. It then copies the domain's country code,
 * upper-cased, into the activity's regionCode and enables the next button. The domains list must
 * be in the same order as the adapter rows, because position indexes both.
 */
package com.oblezo.android.pico.login.sbb;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.ixlator.android.cmms.CmmsApi;
import com.ixlator.android.cmms.api.Domain;
import com.oblezo.android.infra.AppContext;
import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.adapters.DomainListAdapter;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;

import java.util.ArrayList;

final class DomainItemClickListener implements AdapterView.OnItemClickListener {

	@Override
	public final void onItemClick(AdapterView parent, View view, int position,
			long id) {
    	view.setSelected(true);
    	domainAdapter.setSelectedPosition(position);
    	domainAdapter.notifyDataSetChanged();
    	new StringBuilder("domain name chosen = ").
    		append(((Domain) domains.get(position)).getName());
    	Prefs.setString(PrefKey.UPC_DOMAIN, ((Domain) domains.get(position)).getName());
    	// The name is read back from the preference, with default_domain as the fallback when it
    	// is null, so CmmsApi gets the same value the tasks later read.
    	String store = Prefs.getString(PrefKey.UPC_DOMAIN);
		if (store == null) {
			store = AppContext.getContext().getString(StringIds.default_domain);
		}
    	CmmsApi.setDomainName(store);    	
    	activity.regionCode = ((Domain) domains.get(position)).getCountryCode();
        // The country code must be non-null, or toUpperCase throws here.
        activity.regionCode = activity.regionCode.toUpperCase();
    	nextButton.setEnabled(true);
	}

	DomainItemClickListener(SBBLoginActivity activity, 
			DomainListAdapter domainAdapter, ArrayList domains, Button nextButton) {
    	this.activity = activity;
    	this.domainAdapter = domainAdapter;
    	this.domains = domains;
    	this.nextButton = nextButton;
	}
	
	private final SBBLoginActivity activity;
	private final DomainListAdapter domainAdapter;
	private final ArrayList domains;
	private final Button nextButton;

}
