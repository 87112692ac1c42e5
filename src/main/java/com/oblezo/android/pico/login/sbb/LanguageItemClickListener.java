/*
 * Records a tapped language row. It logs the row's code, marks the view and the adapter's selected
 * position, refreshes the list and enables the next button. No preference is written here;
 * LanguageConfirmClickListener later reads the adapter's position to store the choice.
 */
package com.oblezo.android.pico.login.sbb;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.oblezo.android.pico.adapters.LanguageListAdapter;
import com.oblezo.android.pico.language.LanguageItem;
import com.oblezo.log.LogUtils;

import java.util.List;

final class LanguageItemClickListener implements AdapterView.OnItemClickListener {

	@Override
	public final void onItemClick(AdapterView parent, View view, int position,
			long id) {
		LogUtils.logDebug("SBBLoginActivity", "lang choosen = " + ((LanguageItem) languages.get(position)).code);
		view.setSelected(true);
    	languageAdapter.setSelectedPosition(position);
    	// notifyDataSetChanged makes the adapter rebind its rows so the new selection is drawn and
    	// the old one cleared.
    	languageAdapter.notifyDataSetChanged();
    	nextButton.setEnabled(true);
	}

	LanguageItemClickListener(SBBLoginActivity activity, List languages,
			LanguageListAdapter languageAdapter, Button nextButton) {
		this.activity = activity;
		this.languages = languages;
		this.languageAdapter = languageAdapter;
		this.nextButton = nextButton;
	}
	
	private final SBBLoginActivity activity;
	private final List languages;
	private final LanguageListAdapter languageAdapter;
	private final Button nextButton;

}
