/*
 * Builds the phone keypad screen. onCreate finds the number field and keypad views, picks which
 * call, contacts, dial, video and backspace controls show from resource flags and the video
 * preference, and wires their listeners. The twelve keypad buttons share the clickListener object,
 * and star, 1, hash and 0 also share the longClickListener object; both objects receive this
 * activity. Calls from the call icon, dial button, intent extras, voicemail and contact picker go
 * through clearDialedNumber, which passes the field's text to FeatureFlags.placeCall and empties
 * the field only when that returns true. A CallStateListener registered on EventBus at the end of
 * onCreate keeps the status icon current until onDestroy, and onResume also runs a rate-limited
 * SIM MCC check.
 */
package com.oblezo.android.pico;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblezo.android.engine.PhoneCommands;
import com.oblezo.android.infra.AppContext;
import com.oblezo.android.infra.RingMode;
import com.oblezo.android.infra.Ringer;
import com.oblezo.android.pico.customization.CustomBranding;
import com.oblezo.android.pico.genericlogin.GenericLoginHelper;
import com.oblezo.android.pico.genericlogin.LoginType;
import com.oblezo.android.pico.login.ConnectionPolicy;
import com.oblezo.android.pico.login.LoginState;
import com.oblezo.android.pico.peerless.PeerlessLoginActivity;
import com.oblezo.android.pico.pelephone.PelephoneLoginActivity;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.android.pico.prefs.TypedPrefKey;
import com.oblezo.android.pico.settings.TriState;
import com.oblezo.android.pico.events.CallStateListener;
import com.oblezo.android.pico.events.EventBus;
import com.oblezo.android.pico.ui.ConnectionHelper;
import com.oblezo.log.GeneralUtils;
import com.oblezo.log.LogUtils;
import com.oblezo.ws.settings.LoginSettings;

/**
 * numberInput, cursorPosition, appendToInput, displayInformationBar and refreshStatusIcon are not
 * declared here and come from the superclass chain.
 */
public class DialPadActivity extends BaseDialPadHeaderActivity 
	implements View.OnClickListener {
	
	Button dialButton;
	LinearLayout videoLayout;	
	ImageView videoIcon;	
	/**
	 * Set only when the intent does not ask for a video call, and stays null when the intent is
	 * null.
	 */
	Vibrator vibrator; // used for touch feedback
	/**
	 * Text size converted from pixels to density-independent units, for example 48 px on a screen
	 * with density 2.0 gives 24. Here it is only logged.
	 */
	float textSize;
	
	ImageButton starButton;
	ImageButton digitOneButton;
	ImageButton digitTwoButton;
	ImageButton digitThreeButton;
	ImageButton digitFourButton;
	ImageButton digitFiveButton;
	ImageButton digitSixButton;
	ImageButton digitSevenButton;
	ImageButton digitEightButton;
	ImageButton digitNineButton;
	ImageButton zeroButton;
	ImageButton hashButton;
	ImageButton contactsButton;
	private ImageButton backspaceButton; 
	private ImageView callButtonIcon; 

	private LinearLayout callLayout;

	private final String buttonIdPrefix = "dialpad_button_";

	final private static String TAG = "DialPad"; 
	/**
	 * Set from the RemoteUID extra. When the extra is missing it becomes null and the field keeps
	 * its text.
	 */
	private String remoteUid = "";
	
	
	/**
	 * Callback to detect call state change
	 */
	CallStateListener callStateListener = new CallStateListener() {
		// Runs when EventBus delivers a call state change, so the icon follows calls while this
		// screen is open.
		@Override public void onCallStateChanged() {
			refreshStatusIcon();
		}
	};

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtils.logDebug(TAG, "onCreate begin");
		
		super.onCreate(savedInstanceState);

		LogUtils.logDebug(TAG, "onCreate");	
		// The layout must be set before any findViewById below, or every lookup returns null.
		setContentView(LayoutIds.dialpad);
		displayInformationBar();
	
		/* Get dialed initial data first. */
		Intent intent = getIntent(); 
		// All view lookup and listener wiring depends on a non-null intent. The network, tutorial
		// and login steps after this block run either way.
		if (intent != null) {
			// Get phone number edit text view and save its text size.
			numberInput = (EditText) findViewById(IdRes.dialpadNumberInput);
			textSize = numberInput.getTextSize();
			Resources resources = getApplicationContext().getResources();
			DisplayMetrics metrics = resources.getDisplayMetrics();
			// Pixels divided by density gives dp, for example 36 px / 1.5 = 24.
			textSize = textSize / metrics.density;

			LogUtils.logDebug(TAG, "original text size : " + textSize);			
			numberInput.setHint("");

			// Set up phone number edit text OnTouchListener
			numberInput.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					final EditText edtPhone = (EditText) v;
										
					// On press, an offset of 0 becomes 1 when the field has text, and it replaces
					// cursorPosition only if it is within one character of it. With cursorPosition
					// 5, offsets 4 to 6 are taken, while a tap at 2 leaves it at 5.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {						
						int index = edtPhone.getOffsetForPosition(event.getX(), event.getY());
						
						if (index == 0 && edtPhone.length() > 0) {
							index++;
						}
						
						if (index >= cursorPosition - 1 && index <= cursorPosition + 1) {
							cursorPosition = index;
						}
					}

					if (event.getAction() == MotionEvent.ACTION_UP) {
						// On release, a tap beyond cursorPosition puts the caret back at
						// cursorPosition. Otherwise the caret goes to cursorPosition minus the
						// selection length, floored at 0: cursorPosition 5 with selection 2..4
						// gives 3.
						if (edtPhone.getOffsetForPosition(event.getX(), event.getY()) > cursorPosition) {
							Selection.setSelection(edtPhone.getText(), cursorPosition);
						} 
						else {
							int pos = cursorPosition - numberInput.getSelectionEnd() 
								+ numberInput.getSelectionStart();

							if (pos >= 0) {
								Selection.setSelection(edtPhone.getText(), pos);
							} 
							else {
								Selection.setSelection(edtPhone.getText(), 0);
							}
						}
					}

					// Returning false leaves the event unconsumed, so the EditText's own touch
					// handling still runs.
					return false;
				}
			});

			// Move the cursor to the end on long click
			numberInput.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					EditText edtPhone = (EditText) v;

					Selection.setSelection(edtPhone.getText(), numberInput.length()); 
					// Then the copy and paste menu, which consumes the long press.
					return new DialPadLongClickListener(DialPadActivity.this).onLongClick(v);
				}
			});

			// Set up phone number edit text TextWatcher
			numberInput.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) { }
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) { }
				public void onTextChanged(CharSequence s, int start, int before, int count) {

					// Every change puts the visible caret at the end. cursorPosition is tracked
					// apart from the caret, by the code that sets the text (appendToInput moves it
					// past what it inserted).
					numberInput.setSelection(numberInput.length());
				}
			});	

			// Set up 'Contacts' button
			contactsButton = (ImageButton) findViewById(IdRes.dialpadContactsButton);

			dialButton = (Button) findViewById(IdRes.dialpadDialButton);

			// showDialButton swaps the contacts button for the dial button, so exactly one of the
			// two is visible.
			if (FeatureFlags.isResourceTrue(ResIds.showDialButton)) {
				contactsButton.setVisibility(View.GONE);
				dialButton.setVisibility(View.VISIBLE);
			}
			else {
				contactsButton.setVisibility(View.VISIBLE);
				dialButton.setVisibility(View.GONE);
			}

			contactsButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					FeatureFlags.startPickContact(DialPadActivity.this);
				}
			});

			// Finds the same view again. Its click places the typed number through
			// clearDialedNumber.
			dialButton = (Button) findViewById(IdRes.dialpadDialButton);
			dialButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					clearDialedNumber();
				}
			});

			// Call layout
			callLayout = (LinearLayout) findViewById(IdRes.dialpadCallLayout);

			// The call layout shows only when the resource enables it and the video preference is
			// any value other than TRUE. The video layout below uses the opposite test on the same
			// preference.
			if (FeatureFlags.isResourceTrue(ResIds.callLayoutEnabled) && 
					Prefs.getTypedEnum(TypedPrefKey.VIDEO_ENABLED_ENUM_EXTENDED_BOOLEAN) != TriState.TRUE) { 
				callLayout.setVisibility(View.VISIBLE);
			}
			else {
				callLayout.setVisibility(View.GONE);
			}

			// Set up the video controls
			videoIcon = (ImageView) findViewById(IdRes.videoCallIcon);
			videoLayout = (LinearLayout) findViewById(IdRes.videoCallLayout);
			if (Prefs.getTypedEnum(TypedPrefKey.VIDEO_ENABLED_ENUM_EXTENDED_BOOLEAN) != TriState.TRUE) 
				videoLayout.setVisibility(View.GONE);
			else {
				videoLayout.setVisibility(View.VISIBLE);
				videoIcon.setVisibility(View.VISIBLE);
				videoIcon.setImageResource(DrawableIds.videoCallIcon);
			}

			// Places the typed number with the same placeCall arguments as the StartVideoCall path
			// further down, then calls clearDialedNumber.
			videoIcon.setOnClickListener(new View.OnClickListener() {				
				public void onClick(final View v) {
					final String phoneNumber = numberInput.getText().toString();
					FeatureFlags.placeCall(DialPadActivity.this, phoneNumber,
							false, true);
					clearDialedNumber();
				}
			});	
			

			// Set up 'BackSpace' button
			backspaceButton = (ImageButton) findViewById(IdRes.dialpadBackspaceButton);

			boolean hideBackspaceFlag = FeatureFlags.isResourceTrue(ResIds.hideBackspace);
			boolean customBranded = CustomBranding.hasCustomBranding();

			// Hidden only when the flag is on, there is no custom branding and the mini dialpad is
			// off. INVISIBLE keeps the button's space in the layout.
			if (hideBackspaceFlag && !customBranded && !FeatureFlags.isResourceTrue(ResIds.miniDialpad)) { 
				backspaceButton.setVisibility(View.INVISIBLE);
			}

			backspaceButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					// Backspace clears the whole number, not one character, and the cursor.
					appendToInput("");
				}
			});

			// Setup mini dialpad
			if (FeatureFlags.isResourceTrue(ResIds.miniDialpad)) {
				// The mini dialpad hides the recents tab's text and icon and gives the tab its own
				// background.
				TextView recents = (TextView)findViewById(IdRes.recentsTabText);
				recents.setVisibility(View.GONE);

				ImageView recentIcon = (ImageView)findViewById(IdRes.recentsTabIcon);
				recentIcon.setVisibility(View.GONE);

				LinearLayout tabButton = (LinearLayout)findViewById(IdRes.recentsTabLayout);
				tabButton.setBackgroundResource(DrawableIds.miniDialpadTabBackground);
			}

			LinearLayout dialpadCallNumberLayout = (LinearLayout)findViewById(IdRes.dialpadCallNumberLayout);

			ImageView callImage = (ImageView)findViewById(IdRes.dialpadCallImage);
			ImageView backspaseImage = (ImageView)findViewById(IdRes.dialpadBackspaceImage);

			// This flag decides which ImageView becomes callButtonIcon. The click and long-click
			// listeners below attach to whichever one was chosen.
			if (FeatureFlags.isResourceTrue(ResIds.dialpadCallNumber)) {
				// Use the call button of the call number layout
				callButtonIcon = (ImageView) findViewById(IdRes.dialpadCallButton);
				dialpadCallNumberLayout.setVisibility(View.VISIBLE);
				callImage.setVisibility(View.GONE);
				backspaseImage.setVisibility(View.GONE);
			}
			else {
				// Do not use dial button, just set the Call button visibile
				callButtonIcon = callImage;
				dialpadCallNumberLayout.setVisibility(View.GONE);
				callImage.setVisibility(View.VISIBLE);
				// Keep an invisible backspace image to position the Call button
				backspaseImage.setVisibility(View.INVISIBLE);
			}

			remoteUid = intent.getStringExtra("RemoteUID");

			if (remoteUid != null)
				numberInput.setText(remoteUid);

			// Returns false, so the long press is not consumed and the view still performs its
			// click on release.
			callButtonIcon.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					return false;
				}
			});

			callButtonIcon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					clearDialedNumber();
				}
			});

			starButton = (ImageButton) findViewById(IdRes.dialpadStar);
			starButton.setOnClickListener(clickListener);
			// Star and hash share longClickListener with 1 and 0; for them it returns false.
			starButton.setOnLongClickListener(longClickListener);

			digitOneButton = (ImageButton) findViewById(IdRes.dialpadOne);
			digitOneButton.setOnClickListener(clickListener);
			digitOneButton.setOnLongClickListener(longClickListener);

			// Keys 2 to 9 get no long-click listener.
			digitTwoButton = (ImageButton) findViewById(IdRes.dialpadTwo);
			digitTwoButton.setOnClickListener(clickListener);

			digitThreeButton = (ImageButton) findViewById(IdRes.dialpadThree);
			digitThreeButton.setOnClickListener(clickListener);

			digitFourButton = (ImageButton) findViewById(IdRes.dialpadFour);
			digitFourButton.setOnClickListener(clickListener);

			digitFiveButton = (ImageButton) findViewById(IdRes.dialpadFive);
			digitFiveButton.setOnClickListener(clickListener);

			digitSixButton = (ImageButton) findViewById(IdRes.dialpadSix);
			digitSixButton.setOnClickListener(clickListener);

			digitSevenButton = (ImageButton) findViewById(IdRes.dialpadSeven);
			digitSevenButton.setOnClickListener(clickListener);

			digitEightButton = (ImageButton) findViewById(IdRes.dialpadEight);
			digitEightButton.setOnClickListener(clickListener);

			digitNineButton = (ImageButton) findViewById(IdRes.dialpadNine);
			digitNineButton.setOnClickListener(clickListener);

			hashButton = (ImageButton) findViewById(IdRes.dialpadHash);
			hashButton.setOnClickListener(clickListener);
			hashButton.setOnLongClickListener(longClickListener);

			zeroButton = (ImageButton) findViewById(IdRes.dialpadZero);
			zeroButton.setOnClickListener(clickListener);
			zeroButton.setOnLongClickListener(longClickListener);

			// Disable the default click sounds of the dialpad buttons.
			starButton.setSoundEffectsEnabled(false);
			digitOneButton.setSoundEffectsEnabled(false);
			digitTwoButton.setSoundEffectsEnabled(false);
			digitThreeButton.setSoundEffectsEnabled(false);
			digitFourButton.setSoundEffectsEnabled(false);
			digitFiveButton.setSoundEffectsEnabled(false);
			digitSixButton.setSoundEffectsEnabled(false);
			digitSevenButton.setSoundEffectsEnabled(false);
			digitEightButton.setSoundEffectsEnabled(false);
			hashButton.setSoundEffectsEnabled(false);
			digitNineButton.setSoundEffectsEnabled(false);
			zeroButton.setSoundEffectsEnabled(false);

			// Sets the icon once at setup. After that, callStateListener keeps it current from the
			// registration at the end of onCreate.
			refreshStatusIcon();

			// If the diapad initiated a call, clean it. 
			boolean startCall = intent.getBooleanExtra("StartCall", false);
			// StartCall places whatever RemoteUID put in the field as soon as the screen opens.
			if (startCall) {
				clearDialedNumber();
			}

			// Start a video call if requested.
			final boolean videoCall = intent.getBooleanExtra(
					"StartVideoCall", false);

			// finish() does not stop onCreate, so the network, tutorial and login steps below
			// still run on this path.
			if (videoCall) {
				FeatureFlags.placeCall(this, numberInput.getText().toString(),
						false, true);
				finish();
			}
			else {
				// layout with touch feedback used for Dialpad 
				vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			}
		}
		
		// Clearing the intent makes later getIntent() calls return null instead of replaying
		// StartCall or StartVideoCall.
		setIntent(null);
		ConnectionHelper.showNoInternet(this);
		ConnectionHelper.checkNetwork((Context) this);
		ConnectionHelper.refreshConnection((Context) this);

		/*
		 * Show the tutorial popup once for every new client version.
		 */	
		if (PelephoneLoginActivity.sessionActive &&
			FeatureFlags.isResourceTrue(ResIds.tutorialPopup)) { 
			// Compares the stored version with the installed versionName. A mismatch, including
			// nothing stored yet, saves the new version before starting the popup, so it appears
			// once per version.
			String savedVersionString = Prefs.getString(PrefKey.SHOW_IN_TUTORIAL_FOR_VERSION);
			String versionName = null;
			try {
				PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				versionName = packageInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) { }

			// versionName stays null when the package lookup fails. Nothing is saved, so the check
			// repeats on the next onCreate.
			if (versionName == null) {
				LogUtils.logDebug("ErrorHandler", "Could not get version for tutorial check"); 
			}
			else {
				if (!versionName.equals(savedVersionString)) {
					// if saved version is not equal to current version than run tutorial screen
					Prefs.setString(PrefKey.SHOW_IN_TUTORIAL_FOR_VERSION, versionName);
					Intent popup = new Intent(this, PelephonePopupActivity.class);
					startActivity(popup);
				}
			}
		}

		// For the PEERLESS login type, a stored error code other than -1 reopens the login screen
		// with that code under ERROR. FLAG_ACTIVITY_NEW_TASK is needed because the start goes
		// through the application context, not an activity.
		if(GenericLoginHelper.getLoginType() == LoginType.PEERLESS) {
			int lastLoginError = Prefs.getInt(PrefKey.PEERLESS_LAST_ERROR_CODE);  
			if(lastLoginError != -1) {
				Intent goToLogin = new Intent(AppContext.getContext(), PeerlessLoginActivity.class); 
				goToLogin.putExtra("ERROR", lastLoginError);
				goToLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				AppContext.getContext().startActivity(goToLogin);
			}
		}
		// Paired with the unregister in onDestroy, so the listener does not outlive this activity.
		EventBus.register(callStateListener);
	}

	
	@Override
	public void onClick(final View v) { 
	}

	@Override
    protected void onDestroy() {
		// Unregisters before super.onDestroy, matching the registration made in onCreate.
		EventBus.unregister(callStateListener);
		
		super.onDestroy();
	}

	/**
	 * Places a call to the field's text. Only when placeCall returns true are cursorPosition reset
	 * to 0 and the field emptied; on failure the number stays for another try.
	 */
	final void clearDialedNumber() {
		if (FeatureFlags.placeCall(DialPadActivity.this, numberInput.getText().toString())) {
			// Clear the area from dialed phone number
			cursorPosition = 0;
			numberInput.setText("");
		}
	}

	// Plays the tone of a pressed key while no call is active
	final void playKeyTone(int tone) {
		// Acts only while PhoneCommands holds no dialog ids. Each press starts a new vibration
		// thread, and the tone plays only in RING_ENABLED ringer mode.
		if (PhoneCommands.getDialogIds().isEmpty()) {
			new Thread(new DialPadVibrateRunnable(this)).start();
			if (Ringer.getRingerState(this) == RingMode.RING_ENABLED) {
				GeneralUtils.playTone(tone);
			}
		}
	}

	// Shows the dial options dialog
	final void showEditMenu() {
		// Two options built from string resources. DialPadMenuClickListener receives the chosen
		// index.
		CharSequence[] options = {getString(ResIds.dialOptionPrimary), getString(ResIds.dialOptionSecondary)};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(options, new DialPadMenuClickListener(this));
		builder.create().show();
	}

	// Dials the number configured on the server, or the default one
	final void dialVoicemail() {
		LoginSettings.getInstance();
		// A null server number falls back to the defaultDialNumber resource. If the result is
		// empty, nothing is dialed.
		String number = LoginSettings.getVoicemailNumber();
		if (number == null) {
			number = getString(ResIds.defaultDialNumber);
		}
		if (!number.equals("")) {
			numberInput.setText(number);
			clearDialedNumber();
		}
	}

	
	/** Updates the contacts button icon and checks whether the MCC has changed */
	@Override
	public void onResume() {		
		numberInput.setHint("");

		// When callStatusIcon is on, the contacts and dial buttons show the active-call drawable
		// while PhoneCommands.currentDialogId is set, and the idle drawable otherwise.
		if (FeatureFlags.isResourceTrue(ResIds.callStatusIcon))
		{
			if (PhoneCommands.currentDialogId != null) {
				contactsButton.setImageResource(DrawableIds.contactsActiveCall);
				dialButton.setBackgroundResource(DrawableIds.contactsActiveCall);
			}
			else {
				contactsButton.setImageResource(DrawableIds.contactsIdle);
				dialButton.setBackgroundResource(DrawableIds.contactsIdle);

			}
		}

		super.onResume();

		LogUtils.logDebug(TAG, "checkForINPopupScreen");
		// Everything below is the MCC check and returns early when mccCheck is off.
		if (!FeatureFlags.isResourceTrue(ResIds.mccCheck))
			return;

		long currentTime = System.currentTimeMillis();

		long lastChecked = Prefs.getLong(PrefKey.LAST_MCC_CHECK);

		// The first run only records the time, so the first real comparison waits one full
		// interval.
		if (lastChecked == 0) {
			Prefs.setLong(PrefKey.LAST_MCC_CHECK, currentTime);
			return;
		}

		// The resource is in seconds, so 3600 becomes 3,600,000 ms. A non-numeric value throws
		// NumberFormatException.
		long checkInterval = Long.parseLong(AppContext.getContext().getString(ResIds.mccCheckInterval)) * 1000;

		// A check at 1,000,000 ms with a 3,600,000 ms interval runs again only after 4,600,000 ms.
		if (lastChecked + checkInterval < currentTime) {
			LogUtils.logDebug(TAG, "interval for MCC check has expired");

			// The timestamp is renewed before the comparison, so an early return below still
			// starts a new interval.
			Prefs.setLong(PrefKey.LAST_MCC_CHECK, currentTime);

			String savedMccValue = Prefs.getString(PrefKey.MCC_CHECK_SAVED_MCC);
			String currentMccValue = ConnectionPolicy.getSimMcc();

			if (savedMccValue == null && currentMccValue == null) {
				LogUtils.logDebug(TAG, "both old + new mcc are null, no change");
				return;
			}

			// A null saved value with a non-null current one, a non-null saved value with a null
			// current one, and two different values all count as a change.
			if (savedMccValue != null && savedMccValue.equals(currentMccValue)) {
				LogUtils.logDebug(TAG, "both old + new mcc are the same, no change");
				return;
			}

			// The new MCC is saved even when access turns out not to be allowed, so the same MCC
			// does not trigger again.
			Prefs.setString(PrefKey.MCC_CHECK_SAVED_MCC, currentMccValue);

			if (ConnectionPolicy.getDefaultCountryAccess() != LoginState.ALLOWED) {
				LogUtils.logDebug(TAG, "mcc is not allowed, don't continue MCC check");			
				return;
			}

			// ClientStatusTask runs only for a changed MCC whose default country access is
			// ALLOWED.
			new ClientStatusTask(this).execute();
		}
		else {
			LogUtils.logDebug(TAG, "MCC check was perforemed within " + checkInterval + " miliseconds"); 
		}		
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {		
		// The ids match those added in onCreateOptionsMenu: 1012 opens recent calls. Every id,
		// known or not, returns true.
		switch (item.getItemId()) {
		case 1011:
			numberInput.getText().toString().trim();
			break;
		case 1012:
			startActivity(new Intent(this, RecentCallsActivity.class));
			break;
		}

		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		// hideDialpadMenu suppresses the whole menu. The SMS item also needs
		// PhApp.enableDisableSMS.
		if (!FeatureFlags.isResourceTrue(ResIds.hideDialpadMenu)) {
			if (PhApp.enableDisableSMS) {
				menu.add(Menu.NONE, 1011, 0, ResIds.menuSms).setIcon(android.R.drawable.ic_menu_slideshow);
			}
			menu.add(Menu.NONE, 1012, 0, ResIds.menuRecentCalls).setIcon(android.R.drawable.ic_menu_recent_history);
		}

		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// While any dialog id exists, back opens ConnectedActivity instead of running the
			// default back handling. Both paths return false.
			if (!PhoneCommands.getDialogIds().isEmpty()) {
				startActivity(new Intent(this, ConnectedActivity.class));
			} else {
				super.onKeyDown(keyCode, event);
			}
			return false;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			// Volume keys return true, so the system does not also change its own volume for them.
			adjustVolume(KeyEvent.KEYCODE_VOLUME_DOWN);
			return true;
		case KeyEvent.KEYCODE_VOLUME_UP:
			adjustVolume(KeyEvent.KEYCODE_VOLUME_UP);
			return true;
		}
		
		return false;
	}
		
	// Adjust volume for the DTMF sound pool
	private void adjustVolume(int keyCode) {
		AudioManager audioManager = (AudioManager)AppContext.getContext().
				getSystemService(Context.AUDIO_SERVICE);
		// Steps the 0–100 tone volume by 10 and clamps it: 95 up gives 100, and 5 down gives 0.
		final int previousVolume = GeneralUtils.getVolume();
		int volume = previousVolume;
		audioManager.setMode(AudioManager.MODE_NORMAL);
		volume += (keyCode == KeyEvent.KEYCODE_VOLUME_UP) ? 10 : -10;
		if (volume < 0)
			volume = 0;
		else if (volume > 100)
			volume = 100;
		
		// Scales to the voice-call stream: a maximum of 5 with volume 70 gives (5/100.0)*70 = 3.5,
		// which truncates to 3.
		int maxStream = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
		// Calculate current stream volume according max stream volume
		int streamVolume = (int) ((maxStream / 100.0) * volume);
		
		audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, streamVolume,
				AudioManager.FLAG_SHOW_UI);
		LogUtils.logDebug(TAG, "DTMF change volume " + previousVolume +
				" --> " + volume);
		// Reinitialises the tones at the new volume so later key tones use it.
		GeneralUtils.initTone(DialPadActivity.this, volume);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		LogUtils.logDebug(TAG, "onActivityResult: requestCode =  " + requestCode); 		
		LogUtils.logDebug(TAG, "onActivityResult: resultCode =  " + resultCode); 		

		switch (requestCode) {
		// A contact pick with data places a non-empty phone_number at once through
		// clearDialedNumber. Null data is ignored.
		case 233: {
			if (data != null) {
				final String phonenumber = data.getStringExtra("phone_number");

				LogUtils.logDebug(TAG, "phone number selected = " + phonenumber); 

				if (!phonenumber.equals("")) {
					numberInput.setText(phonenumber);
					clearDialedNumber();
				}
			}
			break;
		}
		}
	}

	/**
	 * A long press on 0 adds "+" and on 1 dials the voice mail; on the other keys it is left
	 * unconsumed, so the view still performs its click on release.
	 */
	View.OnLongClickListener longClickListener = new DialPadKeyLongClickListener(this);

	/**
	 * Field initialisers run before onCreate, so both key listeners receive this activity before
	 * any button is wired.
	 */
	View.OnClickListener clickListener = new DialPadKeyClickListener(this);
}
