/*
 * Language picker: it lists the languages LanguageManager offers, marks the current language code
 * through the adapter, and passes item taps to LanguageItemClickListener.
 */
package com.oblezo.android.pico;

import android.os.Bundle;
import android.widget.ListView;

import com.oblezo.android.pico.adapters.LanguageListAdapter;
import com.oblezo.android.pico.language.LanguageItem;
import com.oblezo.android.pico.language.LanguageManager;
import com.oblezo.log.LogUtils;

import java.util.List;

public class ChooseLanguageActivity extends BasePicoActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(LayoutRes.choose_language);
		 List<LanguageItem> domLang = LanguageManager.getInstance().getAvailableLanguages();

		 // Each available language's display name is logged for debugging.
		 for(LanguageItem iter :domLang) {
      		 LogUtils.logDebug("ChooseLanguageActivity", "domLang: " + iter.displayName);
		 }

      	 ListView languages = (ListView)this.findViewById(IdRes.language_list);
      	 
      	String currentLangugage = LanguageManager.getInstance().getLanguageCode();
      	 languages.setAdapter(new LanguageListAdapter(this, domLang, currentLangugage , ColorRes.language_item_text, false));
		 // The listener gets the same list the adapter shows, so a tapped position maps to the
		 // same LanguageItem.
		 languages.setOnItemClickListener(new LanguageItemClickListener(this, domLang));

				
	}
}
