/*
 * Drives the header above a dial pad, which shows a country flag for the typed number, a brand
 * logo or a best contact match, chosen by a header state. refreshStatusIcon sets the default
 * state, renders it, wires the header listeners and loads the country prefix table. Each edit goes
 * through appendToInput, which updates the number field and then calls updateCountryFlag and
 * lookupNumber. swipePage maps headerState through HeaderStateSwitchMap to one of five layouts of
 * the four header views. searchResults drives both swipePage and showContactMatch.
 */
package com.oblezo.android.pico;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblezo.android.infra.AppContext;
import com.oblezo.android.infra.photo.PhotoLoader;
import com.oblezo.android.pico.contacts.ContactEntry;
import com.oblezo.android.pico.contacts.ContactInfo;
import com.oblezo.android.pico.contacts.NumberFormatter;
import com.oblezo.android.pico.country.CountryPrefix;
import com.oblezo.android.pico.customization.CustomBranding;
import com.oblezo.android.pico.ui.HighlightStyle;
import com.oblezo.android.pico.ui.HighlightedText;
import com.oblezo.log.LogUtils;
import com.oblezo.log.image.DialogHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BaseDialPadHeaderActivity extends BasePicoActivity {

    protected TextView countryName;
    /**
     * Current header state; swipePage uses it minus one as an index into
     * HeaderStateSwitchMap.CASES, so valid states start at 1.
     */
    protected int headerState;
    protected EditText numberInput;
    protected LinearLayout countryRow;
    protected ImageView countryFlag;
    /**
     * Insert position in numberInput used by appendToInput, kept apart from the field's own
     * selection.
     */
    protected int cursorPosition;
    List searchResults;
    protected String matchedName;
	/**
	 * Most recent contact lookup, kept so that a newer query can cancel it.
	 */
	private ContactLoadTask lookupTask = null;
	/**
	 * Country prefixes in resource order; updateCountryFlag takes the first one whose dial code
	 * matches.
	 */
	private List countryPrefixes = new ArrayList();

    /**
     * Resets to the default header state and renders it before wiring the listeners, so the panels
     * are right before any digit is typed.
     */
    protected final void refreshStatusIcon() {
        clearStatusIcon();
        swipePage(0);
        countryRow = (LinearLayout) findViewById(ViewIds.country_row);
        countryRow.setOnClickListener(new DialPadTextListener(this));
        LinearLayout callButton = (LinearLayout) findViewById(ViewIds.call_button_layout);
        callButton.setOnClickListener(new DialPadCallListener(this));
        View chooseContactButton = findViewById(ViewIds.choose_contact_button);
        chooseContactButton.setOnClickListener(new ContactChooserListener(this));
        countryFlag = (ImageView) findViewById(ViewIds.country_flag);
        countryName = (TextView) findViewById(ViewIds.country_name);

        // Each entry must split into exactly four comma-separated fields; any other entry is
        // logged by its first field and skipped, so a three-field line never becomes a
        // CountryPrefix.
        String[] sourceStrings = AppContext.getInstance().getResources().getStringArray(ArrayResources.country_prefixes);
        List tempCountryPrefixes = new ArrayList();
        for (String str : sourceStrings) {
            String[] mytemp = str.split(",");
            if (mytemp.length == 4) {
                tempCountryPrefixes.add(new CountryPrefix(mytemp));
            } else {
                LogUtils.logWarn("MVCountriesPrefix", "Skipped invalid country prefix line: " + mytemp[0]);
            }

        }
        // The list is replaced as a whole, so calling this again doesn't duplicate entries.
        countryPrefixes = tempCountryPrefixes;
    }

    /**
     * Shows the header panels that belong to the given state.
     *
     * @param dialState the new header state, or 0 to keep the current one
     */
    protected final void swipePage(int dialState) {
        // Zero keeps the current state, which lets callers re-render after searchResults or
        // branding changes.
        if (dialState != 0) {
            this.headerState = dialState;
        }

        View panelOne = findViewById(ViewIds.header_panel);
        // This local holds the branding layout and shadows the countryRow field.
        View countryRow = findViewById(ViewIds.branding_layout);
        View panelTwo = findViewById(ViewIds.contact_match_layout);
        View panelThree = findViewById(ViewIds.call_button_layout);

        // A dial pad header with nothing to show drops to the empty state, for example after
        // lookupNumber sets searchResults to null.
        if (this.headerState == HeaderState.DIALPAD &&
                (this.searchResults == null || this.searchResults.isEmpty())) {
            this.headerState = HeaderState.EMPTY;
        }

        // Each case sets all four views, so nothing from an earlier layout stays visible.
        switch (HeaderStateSwitchMap.CASES[this.headerState - 1]) {
            case 1:
                panelOne.setVisibility(View.VISIBLE);
                countryRow.setVisibility(View.VISIBLE);
                panelTwo.setVisibility(View.GONE);
                panelThree.setVisibility(View.GONE);

                // With custom branding the logo is shown and made clickable; otherwise the method
                // re-renders itself in the empty state and returns at once.
                if (CustomBranding.hasCustomBranding()) {
                    ImageView broughtBy = (ImageView) findViewById(ViewIds.branding_logo);
                    Drawable logo = CustomBranding.getBrandDrawable();

                    if (logo != null) {
                        broughtBy.setImageDrawable(logo);
                        broughtBy.setOnClickListener(new HelpLinkListener(this));
                        break;
                    }
                    // No logo to show: fall back to the empty header.
                    swipePage(HeaderState.EMPTY);
                    return;
                }
                break;

            case 2:
                panelOne.setVisibility(View.VISIBLE);
                countryRow.setVisibility(View.GONE);
                panelTwo.setVisibility(View.VISIBLE);
                panelThree.setVisibility(View.GONE);
                break;

            case 3:
                panelOne.setVisibility(View.VISIBLE);
                countryRow.setVisibility(View.GONE);
                panelTwo.setVisibility(View.GONE);
                panelThree.setVisibility(View.VISIBLE);
                break;

            case 4:
                // INVISIBLE keeps these panels' space in the layout, unlike GONE in the last case.
                panelOne.setVisibility(View.INVISIBLE);
                countryRow.setVisibility(View.GONE);
                panelTwo.setVisibility(View.INVISIBLE);
                panelThree.setVisibility(View.GONE);
                break;

            case 5:
                panelOne.setVisibility(View.GONE);
                countryRow.setVisibility(View.GONE);
                panelTwo.setVisibility(View.GONE);
                panelThree.setVisibility(View.GONE);
                break;

        }
    }

    /**
     * Needs a non-null searchResults and a match with at least one phone entry.
     */
    protected final void showContactMatch(ContactInfo match, String text) {
    	
        TextView tv = (TextView) findViewById(ViewIds.contact_match_count);
        // Shows the result count capped at 99: 5 results show "5", 150 show "99", and none shows
        // an empty string.
        tv.setText(this.searchResults.size() > 0 ? (this.searchResults.size() <= 99 ? String.valueOf(this.searchResults.size()) : 99 + "") : "");

        ImageView contactImage = (ImageView) findViewById(ViewIds.contact_match_photo);
        
        // A photo of one byte or less counts as absent, and the default picture is used.
        if (match.getPhoto() != null && match.getPhoto().length > 1) {
        	byte[] displayBytes = match.getPhoto();
			// On API level 14 and up the display photo is tried first; when it returns null, the
			// stored photo bytes are used.
			if (Build.VERSION.SDK_INT >= 14.0) {
				byte[] photoBytes = PhotoLoader.readDisplayPhoto(match.contactId);
				
				if (photoBytes != null) {
					displayBytes = photoBytes;
				}
			}
			
            // The image is scaled to the intrinsic size of the current background drawable, so a
            // background must already be set.
            contactImage.setBackgroundDrawable(DialogHelper.resize(displayBytes,
                            contactImage.getBackground().getIntrinsicWidth(),
                            contactImage.getBackground().getIntrinsicHeight()));
        } else {
            contactImage.setBackgroundResource(DrawableIds.default_contact_photo);
        }
        
        String highlight;

		HighlightedText htContact;

		TextView contactName = (TextView) findViewById(ViewIds.contact_match_name);
		List contacts = this.searchResults;
		if (!contacts.isEmpty()) {
			
			// The first contact is the fallback, and the first one whose name contains the typed
			// text replaces it.
			matchedName =((ContactInfo) contacts.get(0)).name;
	
			for (int i = 0; i < contacts.size(); ++i) {
				if (((ContactInfo) contacts.get(i)).name.contains(text)) {
					matchedName = ((ContactInfo) contacts.get(i)).name;
					break;
				}
			}
	
			htContact = new HighlightedText(matchedName);
			htContact.setHighlightColor(getResources().getColor(
					ColorIds.match_name_highlight));
			htContact.setTextColor(getResources().getColor(
					ColorIds.match_name_text));
			htContact.setQuery(text);
			htContact.setStyle(HighlightStyle.DEFAULT);
			htContact.apply();
	
			contactName.setText(htContact.build());
			
			TextView contactNumber = (TextView) findViewById(ViewIds.contact_match_number);
			// The contact's phone is the number that matched the digits.
			String matchNumber = ((ContactEntry) match.getPhones().get(0)).getNumber();
			highlight = matchNumber;
			HighlightedText number;
			
			String formated = NumberFormatter.getInstance().format(matchNumber);
			
			int indexOfMatch = formated.indexOf(text);
			
			// For each space at index i of the raw number, a space is inserted into the formatted
			// string at i, and into the query when i lies strictly inside the match. For example,
			// text "234" found at index 1 with a space at index 2 becomes "2 34".
			for (int i = 0; i < highlight.length(); i++) {
				
				if (String.valueOf(highlight.charAt(i)).equals(" ")) {
					
						formated = formated.substring(0, i) + " " + formated.substring(i);
			
					if(i > indexOfMatch && i < (text.length() + indexOfMatch))
						text = text.substring(0, i - indexOfMatch) + " " + text.substring(i - indexOfMatch);
					
				}

			}
			
			number = new HighlightedText(matchNumber, formated);
			
	        number.setHighlightColor(getResources().getColor(ColorIds.match_number_highlight));
	        number.setTextColor(getResources().getColor(ColorIds.match_number_text));
	        number.setQuery(text);
	        number.setStyle(HighlightStyle.DEFAULT);
	        number.apply();
			
	        contactNumber.setText(number.build());

		}
    }

    /**
     * An empty string clears the field and resets the cursor; other text is inserted at
     * cursorPosition, which then moves past it. For example, "123" with cursor 1 plus "9" gives
     * "1923" with cursor 2.
     */
    protected final void appendToInput(String append) {
        String oldNumber, leftPart, rightPart;
        if (append.equals("")) {
            oldNumber = "";
            this.cursorPosition = 0;
        } else {
            oldNumber = this.numberInput.getText().toString();
            leftPart = oldNumber.substring(0, this.cursorPosition);
            rightPart = oldNumber.substring(this.cursorPosition, oldNumber.length());
            oldNumber = leftPart.concat(append).concat(rightPart);
            this.cursorPosition += append.length();
        }

        this.numberInput.setText(oldNumber);

        // The flag and the contact lookup both run on the full new text.
        updateCountryFlag(oldNumber);

        lookupNumber(oldNumber);
    }

    /**
     * Does nothing on a special device. Null or empty text resets the header to its default state
     * and clears the results; other text starts a lookup only when the contact lookup feature flag
     * is set.
     */
    protected final void lookupNumber(String textTofind) {
        if (!isSpecialDevice()){
            if (textTofind == null || textTofind.equals("")) {
            	this.clearStatusIcon();
            	searchResults = null;
                swipePage(0);
            } else {
            	if(FeatureFlags.isResourceTrue(StringIds.feature_contact_lookup))
            	{
	        		// The previous task is cancelled before a new one starts, so only the newest
	        		// query's task is kept.
	        		if (lookupTask != null) {
	        			lookupTask.cancel(true);
	        		}
	        		
	        		lookupTask = new ContactLoadTask(this);
	                lookupTask.execute(textTofind);
            	}

            }
        }
    }

    /**
     * Picks the default state in this order: branded, then dial pad if contact lookup is enabled,
     * else disabled; it doesn't re-render, so callers follow with swipePage.
     */
    protected final void clearStatusIcon() {
        boolean picoActive = FeatureFlags.isResourceTrue(StringIds.feature_contact_lookup);
        if (CustomBranding.hasCustomBranding()) {
            this.headerState = HeaderState.BRANDED;
        } else if (picoActive) {
            this.headerState = HeaderState.DIALPAD;
        } else {
            this.headerState = HeaderState.DISABLED;
        }

    }


    protected final void updateCountryFlag(String number) {
        // A show_country_flag string of "0" turns the feature off and leaves the flag views
        // untouched.
        if (!"0".equals(getString(StringIds.show_country_flag))) {
            CountryPrefix toInflate = null;
            for (Iterator i = countryPrefixes.iterator(); i.hasNext(); ) {
                CountryPrefix cp = (CountryPrefix) i.next();
                // The first match in list order wins, so a shorter dial code listed earlier takes
                // precedence over a longer one with the same start.
                if (number.startsWith("+" + cp.getDialCode())) {
                    toInflate = cp;
                    break;
                }
            }

            if (toInflate != null) {
                LogUtils.logDebug("BaseDialPadHeaderActivity", "show country flag");
                this.countryFlag.setVisibility(View.VISIBLE);
                this.countryName.setVisibility(View.VISIBLE);
                InputStream inStream = null;
                try {
                    // The asset name is the upper-cased country code, so code "de" loads
                    // flags/DE.png.
                    String file = "flags/" + toInflate.getCountryCode().toUpperCase() + ".png";
                    inStream = getResources().getAssets().open(file);

                    android.graphics.Bitmap bMap = android.graphics.BitmapFactory.decodeStream(inStream);
                    Drawable dr = new BitmapDrawable(bMap);

                    this.countryFlag.setBackgroundDrawable(dr);
                    this.countryName.setText(toInflate.getCountryCode());
                    // Returns on success so the views stay visible; a missing asset or a load
                    // error falls through to hiding them.
                    return;
                } catch (Exception e) {
                    LogUtils.logErrorException("BaseDialPadHeaderActivity", "we don't have a flag of this country", e);
                } finally {
                    if (inStream != null) {
                        try {
                            inStream.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
            // Reached when no prefix matched or the flag could not be loaded.
            this.countryFlag.setVisibility(View.GONE);
            this.countryName.setVisibility(View.GONE);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // An empty number on resume reruns lookupNumber("") so the header returns to its default
        // state.
        if (numberInput != null) {
            if (numberInput.getText().toString().equals(""))
                lookupNumber("");
        }
    }
}
