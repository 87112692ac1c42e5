/*
 * Shows one phone number's call history together with the matching contact, and offers call,
 * video, social, chat and menu actions for it. refreshStatusIcon reads the "PHONE_NUMBER" extra,
 * looks the number up in ContactStore and falls back to a social contact from ContactRecordStore.
 * It then sets the name or unknown label and toggles the buttons from preferences and resource
 * flags. It runs in onCreate and again on every resume. A listener registered with ContactSyncer
 * in onCreate is removed in onDestroy. The menu opens AddContactActivity or removes the number
 * from the call log.
 */
package com.oblezo.android.pico.upc;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.oblezo.android.infra.AppContext;
import com.oblezo.android.pico.BasePicoActivity;
import com.oblezo.android.pico.DrawableIds;
import com.oblezo.android.pico.FeatureFlags;
import com.oblezo.android.pico.LayoutIds2;
import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.ViewIds;
import com.oblezo.android.pico.contacts.CallLogManager;
import com.oblezo.android.pico.contacts.ContactChangeListener;
import com.oblezo.android.pico.contacts.ContactInfo;
import com.oblezo.android.pico.contacts.ContactStore;
import com.oblezo.android.pico.contacts.ContactSyncer;
import com.oblezo.android.pico.settings.TriState;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.android.pico.prefs.TypedPrefKey;
import com.oblezo.android.pico.phone.CallLauncher;
import com.oblezo.android.pico.social.ContactRecord;
import com.oblezo.android.pico.social.ContactRecordStore;
import com.oblezo.ws.settings.LoginSettings;

import java.util.List;

public class CallInfoUpcActivity extends BasePicoActivity {
	String phoneNumber = "";
	ContactInfo contactInfo;
	/**
	 * Created with the activity, so the same instance is both added and removed from
	 * ContactSyncer.
	 */
	ContactChangeListener contactListener = new ActivityRefreshListener(this);

	final void refreshStatusIcon() {
		String numberArg = this.getIntent().getStringExtra("PHONE_NUMBER");

		// The call list and phoneNumber both come from the same extra, so the history always
		// matches the number shown.
		final List callList = CallLogManager.getInstance().getCallsFor(numberArg);
		CallLogAdapter callLogAdapter = new CallLogAdapter(this, callList);
		phoneNumber = numberArg;

		TextView number = (TextView) findViewById(ViewIds.numberText);
		number.setText(phoneNumber);

		contactInfo = ContactStore.getInstance().getContactByAddress(phoneNumber);
		// Falls back to a social contact, building a ContactInfo that carries its local id and
		// profile id.
		if (contactInfo == null) {
			ContactRecord socialContact = ContactRecordStore.getInstance().findByNumber(numberArg);
			if (socialContact != null) {
				contactInfo = FeatureFlags.createContactInfo(socialContact.getName(), numberArg);
				contactInfo.contactId = socialContact.localId;
				contactInfo.socialId = socialContact.profileId;
			}
		}

		String name = contactInfo != null ? contactInfo.name : null;

		if (name != null) {
			// Numbers that CallLauncher treats as anonymous show the localised anonymous name
			// instead.
			if (CallLauncher.isAnonymous(name)) {
				name = AppContext.getContext().getString(StringIds.anonymousName);
			}
		}

		TextView anonymous = (TextView) findViewById(ViewIds.contactNameText);
		TextView unknown = (TextView) findViewById(ViewIds.unknownContactText);

		// A name equal to the number counts as unknown; for example, a contact named "5551234" for
		// 5551234 shows the unknown label.
		if (name != null && (!phoneNumber.equals(name))) {
			anonymous.setText(name);
			anonymous.setVisibility(View.VISIBLE);
			unknown.setVisibility(View.GONE);
		} else {
			anonymous.setVisibility(View.GONE);
			unknown.setVisibility(View.VISIBLE);

			// Show the voicemail label instead of the voicemail number
			String anonymousLabel = this.getString(StringIds.voicemailName);
			String voicemailNumber = LoginSettings.getInstance().getVoicemailNumber();
			// Uses the configured voicemail number, or the default resource when none is set; the
			// label replaces the number only if it is not empty.
			String voicemailLabel = voicemailNumber != null ? voicemailNumber : this.getString(StringIds.defaultVoicemailNumber);
			if (phoneNumber.equals(voicemailLabel) && anonymousLabel.equals("") == false) {
				number.setText(anonymousLabel);
			}
		}

		// List of recent calls
		ListView history = (ListView) findViewById(ViewIds.callHistoryList);
		history.setAdapter(callLogAdapter);

		Button makeCall = (Button) findViewById(ViewIds.callButton);
		makeCall.setOnClickListener(new ContactCallClickListener(this));

		Button video = (Button) findViewById(ViewIds.videoCallButton);

		// Video stays visible only when the preference is exactly TRUE; every other value hides
		// it.
		if (Prefs.getTypedEnum(TypedPrefKey.VIDEO_ENABLED_ENUM_EXTENDED_BOOLEAN) != TriState.TRUE)
			video.setVisibility(View.GONE);

		video.setOnClickListener(new ContactActionClickListener(this));

		// Show/hide social buttons
		LinearLayout socialLayout = (LinearLayout) findViewById(ViewIds.socialLayout);
		boolean chatEnabled = FeatureFlags.isResourceTrue(StringIds.chatEnabled);

		if (contactInfo != null) {
			String socialAppId = contactInfo != null ? contactInfo.socialId : null;
			// The social layout needs the resource flag plus a non-empty social id or chat. When
			// it is shown, only one call button remains visible: the social one is hidden if chat
			// is on, and the plain one otherwise.
			if (FeatureFlags.isResourceTrue(StringIds.socialButtonsEnabled) && ((socialAppId != null && !socialAppId.equals("")) || chatEnabled)) {
				socialLayout.setVisibility(View.VISIBLE);

				Button makeCall2 = (Button) findViewById(ViewIds.socialCallButton);
				makeCall2.setOnClickListener(new ContactDialClickListener(this));

				if (chatEnabled) {
					makeCall2.setVisibility(View.GONE);
				} else {
					makeCall.setVisibility(View.GONE);
				}

				Button chat = (Button) findViewById(ViewIds.chatButton);
				chat.setOnClickListener(new ChatOpenClickListener(this, chatEnabled));
				if (FeatureFlags.isResourceTrue(StringIds.chatButtonVisible)) {
					chat.setVisibility(View.VISIBLE);
				} else {
					chat.setVisibility(View.GONE);
				}

			} else {
				socialLayout.setVisibility(View.GONE);
				makeCall.setVisibility(View.VISIBLE);
			}
		} else {
			socialLayout.setVisibility(View.GONE);
			makeCall.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ContactSyncer.addListener(contactListener);

		setContentView(LayoutIds2.callInfo);
		displayInformationBar();

		refreshStatusIcon();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);

		if (FeatureFlags.isResourceTrue(StringIds.callLogDeleteMenu)) {

			// Item ids 1114 to 1116 are the ones matched in onMenuItemSelected; when the delete
			// flag is on, the add and edit items are never offered.
			MenuItem add = menu.add(Menu.NONE, 1116, Menu.NONE, StringIds.contactMenuTitle);
			add.setIcon(android.R.drawable.ic_delete);
		}

		else if (contactInfo == null || contactInfo.name == null) {
			MenuItem add = menu.add(Menu.NONE, 1115, Menu.NONE, StringIds.editContactMenuTitle);
			add.setIcon(DrawableIds.editContactIcon);

			add = menu.add(Menu.NONE, 1114, Menu.NONE, StringIds.contactMenuTitle);
			add.setIcon(DrawableIds.addContactIcon);
		}

		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ContactSyncer.removeListener(contactListener);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		// Photo editing is always allowed; "NUMBER" and "IS_ADD" are set per item below.
		final Intent intent = new Intent(this, AddContactActivity.class);
		intent.putExtra("CAMARA", true);
		switch (item.getItemId()) {
			case 1114:
				intent.putExtra("NUMBER", phoneNumber);
				intent.putExtra("IS_ADD", true);
				break;
			case 1115:
				intent.putExtra("NUMBER", phoneNumber);
				intent.putExtra("IS_ADD", false);
				break;
			case 1116:
				CallLauncher.removeFromCallLog(this, phoneNumber);
				break;
			default:
		}
		// Only add and edit open the contact screen; delete acts directly on the call log.
		if (item.getItemId() == 1114 || item.getItemId() == 1115)
			this.startActivity(intent);
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public void onResume() {
		// Rebuilding before super.onResume refreshes the name, history and buttons whenever the
		// user returns, such as after adding the contact.
		refreshStatusIcon();
		super.onResume();
	}

}
