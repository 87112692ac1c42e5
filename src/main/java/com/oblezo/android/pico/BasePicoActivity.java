/*
 * Base activity for the app's screens. It swaps in a right-to-left layout variant when the
 * language needs one, then reads the compiled layout XML again to look up text views. Under the
 * custom-title feature it places a title bar whose status icon reflects the current data-access
 * state. setContentView(int) adapts and inflates the layout and hands the view to
 * setContentView(View), which must request the title feature before the content is set. The
 * connection and XMPP listeners are registered in onCreate and removed in onDestroy. While
 * resumed, the activity is recorded in PhApp as the current activity; several static helpers act
 * on that activity.
 */
package com.oblezo.android.pico;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.oblezo.android.engine.xmpp.ActiveChat;
import com.oblezo.android.engine.xmpp.XmppListener;
import com.oblezo.android.engine.xmpp.XmppService;
import com.oblezo.android.infra.AppContext;
import com.oblezo.android.infra.CallSessionUtils;
import com.oblezo.android.notifications.NotificationUtils;
import com.oblezo.android.pico.events.ConnectionStateListener;
import com.oblezo.android.pico.events.EventBus;
import com.oblezo.android.pico.gesture.BaseGestureActivity;
import com.oblezo.android.pico.language.LanguageFileStore;
import com.oblezo.android.pico.login.ConnectionPolicy;
import com.oblezo.android.pico.login.DataAccessState;
import com.oblezo.android.pico.login.EmbeddedPage;
import com.oblezo.android.pico.login.PicoStartTab;
import com.oblezo.android.pico.pelephone.PelephoneLoginActivity;
import com.oblezo.android.pico.policy.ACLocationManagerWrapper;
import com.oblezo.android.pico.policy.PolicyListener;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.android.pico.receivers.PhoneDataStateListener;
import com.oblezo.android.pico.upc.AddContactActivity;
import com.oblezo.android.pico.wifi.WifiHelper;
import com.oblezo.android.engine.PhoneCommands;
import com.oblezo.log.GeneralUtils;
import com.oblezo.log.LogUtils;
import com.oblezo.log.config.ConfigHelper;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class BasePicoActivity extends BaseGestureActivity
{
	/**
	 * Created in onCreate. refreshInfoBar does nothing while it is null, and handleXmppResult
	 * posts toasts through the current activity's handler.
	 */
	public Handler handler;
	/**
	 * Looked up the first time refreshStatusIcon runs with the custom title on. While it is null,
	 * showStatusIcon and the Wi-Fi branch leave the icon alone.
	 */
	private ImageView statusIcon = null;

	// set toggle tocall button
	ToggleButton pelephoneToggle = null;
	/**
	 * Set only on the custom-title path of setContentView(View), as the FrameLayout that holds the
	 * window title.
	 */
	private View titleBar = null;

	/**
	 * Read in setContentView(View), so a subclass must change it before setting its content: true
	 * shows the title text, false hides the bar as GONE.
	 */
	public boolean titleBarEnabled = true;

	public static String jidExtra = "JID";

	/**
	 * Static and so shared by all activities. showAlertDialog will not open a new alert while the
	 * one stored here is still showing.
	 */
	public static Dialog currentDialog = null;

	/**
	 * When false, no new click listener is set on the status icon, but a listener set earlier
	 * stays attached.
	 */
	public boolean clickEnabled = true;
	public boolean pendingFlag = false;

	/**
	 * Each instance gets its own listeners, bound to this activity, so onDestroy can remove
	 * exactly the ones onCreate added.
	 */
	ConnectionStateListener networkListener = new PicoRefreshListener(this);
	/**
	 * Added in onResume and removed in onPause, only under the location-policy feature and outside
	 * the two Pelephone activity types.
	 */
	public PolicyListener policyListener = new PolicyChangeListener(this);
	private XmppListener xmppListener = new XmppCallbackListener(this);

	/**
	 * Returns true only when the language is right-to-left and Build.MODEL exactly matches, with
	 * case, an entry of special_device_models.
	 */
	public static boolean isSpecialDevice()
	{
		if (isRtlLanguage())
		{
			Resources res = AppContext.get().getResources();
			String[] specialDevices = res.getStringArray(R.array.special_device_models);
			String myDevice = android.os.Build.MODEL;
			LogUtils.logDebug("BaseActivity", "Model: " + myDevice);
			for (int i = 0; i < specialDevices.length; i++)
			{
				if (specialDevices[i].equals(myDevice))
				{
					return true;
				}
			}
			return false;
		}
		else
			// not an rtl language
			return false;
	}

	/**
	 * Matched against the lowercased language code in isRtlLanguage.
	 */
	private static String[] rtlLanguages = new String[] { "iw", "he", "ar" };

	/**
	 * Maps a resource id to its name and looks up name + "_rtl". For example, a layout named main
	 * with main_rtl defined yields main_rtl's id. An empty or null name, a lookup result of 0, or
	 * any exception returns the input id unchanged.
	 */
	private static int toRtlLayout(int id)
	{

		try
		{
			String originalName = LanguageFileStore.getInstance().getResourceName(id);
			if (originalName != null && !originalName.equals(""))
			{
				int rtlId = LanguageFileStore.getInstance().getResourceId(originalName + "_rtl");
				// A result of 0 is taken to mean no resource of that name exists.
				if (rtlId != 0) // rtl layout supported
				{
					LogUtils.logDebug("BaseActivity", "changed layout to rtl layout");
					return rtlId;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * Does nothing unless the custom-title feature is on. The first call installs custom_title as
	 * the window title and caches its views; later calls reuse them and only update the icon for
	 * the current state.
	 */
	void refreshStatusIcon()
	{
		if (FeatureFlags.isResourceTrue(R.string.feature_custom_title))
		{
			if (statusIcon == null)
			{
				// This works only after setContentView(View) has requested FEATURE_CUSTOM_TITLE.
				// The views that follow are found in the title inflated here.
				getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
				statusIcon = (ImageView) findViewById(R.id.status_icon);
				dialpadButton = (ImageView) findViewById(R.id.dialpad_button);
				pelephoneToggle = (ToggleButton) findViewById(R.id.pelephone_toggle);
			}

			// The state depends on the push-mode-call preference. A value not matched by any case
			// leaves the icon unchanged.
			int ps = ConnectionPolicy.getDataAccessState(Prefs.getBoolean(PrefKey.PUSH_MODE_CALL));
			switch (ps)
			{
				case DataAccessState.WIFI_ACTIVE:
					// wifi security check
					boolean secure = true;
					WifiConfiguration configuration = WifiHelper.getCurrentConfiguration();
					if (configuration != null)
					{
						if (WifiHelper.getSecurityType(configuration) == 0)
							secure = false;
					} else
						secure = false;
					if (secure)
					{
						showStatusIcon(R.drawable.status_connected, R.string.status_secure_wifi_title, R.string.status_secure_wifi_message);
					} else
					{
						// Unlike the other states, this one shows an animation and uses
						// ConnectionInfoClickListener. It bypasses showStatusIcon, so the dialpad
						// button is not updated.
						int imageId = R.anim.status_unsecure_wifi;
						int textId1 = R.string.status_unsecure_wifi_title;
						int textId2 = R.string.status_unsecure_wifi_message;

						if (statusIcon != null)
						{
							statusIcon.setVisibility(View.VISIBLE);
							// Stops any running animation before the image is replaced.
							clearStatusIcon();
							// The cast on the next line needs status_unsecure_wifi to load as an
							// AnimationDrawable; any other drawable type throws
							// ClassCastException.
							statusIcon.setImageResource(imageId);
							((AnimationDrawable) statusIcon.getDrawable()).start();

							if (clickEnabled)
							{
								View.OnClickListener listener = new ConnectionInfoClickListener(this, textId1, textId2);
								statusIcon.setOnClickListener(listener);
							}
						}
					}
					break;

				case DataAccessState.MOBILE_ACTIVE:
					// On mobile data, the icon and message depend on whether the current network
					// type is supported.
					if (PhoneDataStateListener.getInstance().isNetworkTypeSupported())
					{
						showStatusIcon(R.drawable.status_edge_gprs, R.string.status_edge_gprs_title, R.string.status_edge_gprs_message);
					} else
					{
						showStatusIcon(R.drawable.status_edge_gprs_unsupported, R.string.status_edge_gprs_unsupported_title, R.string.status_edge_gprs_unsupported_message);
					}
					break;
				case DataAccessState.MOBILE_BACKGROUND:
					showStatusIcon(R.drawable.status_pay_per_use, R.string.status_pay_per_use_title, R.string.status_pay_per_use_message);
					break;
				case DataAccessState.WIFI_BACKGROUND:
					showStatusIcon(R.drawable.status_no_data_use, R.string.status_no_data_use_title, R.string.status_no_data_use_message);
					break;
				case DataAccessState.NO_CONNECTION:
					showStatusIcon(R.drawable.status_disconnected, R.string.status_no_connection_title, R.string.status_no_connection_message);
					break;
				case DataAccessState.OVERRIDDEN:
					showStatusIcon(R.drawable.status_push_disabled, R.string.status_push_disabled_title, R.string.status_push_disabled_message);
					break;
			}

			if (!(this instanceof BasePicoActivity))
			{
				NotificationUtils nu = NotificationUtils.getInstance();
				nu.showLoginStateNotification(PhoneCommands.isLoggedIn());
			}
		}
	}

	/**
	 * Either view may be absent from the title layout, so each is checked separately. The icon's
	 * click listener shows the two given strings.
	 */
	private void showStatusIcon(int imageId, int textId1, int textId2)
	{
		if (statusIcon != null)
		{
			statusIcon.setVisibility(View.VISIBLE);
			clearStatusIcon();
			statusIcon.setImageResource(imageId);
			if (clickEnabled)
			{
				View.OnClickListener listener = new ConnectionImageClickListener(this, textId1, textId2);
				statusIcon.setOnClickListener(listener);
			}
		}
		if (dialpadButton != null)
		{
			// The dialpad button doubles as the chat's online indicator only with chat (XMPP) and
			// feature_tab_status_icon enabled. Otherwise it is hidden but still gets the click
			// listener.
			if (!PicoStartTab.refreshStatusIcon() || !FeatureFlags.isResourceTrue(R.string.feature_tab_status_icon))
				dialpadButton.setVisibility(View.INVISIBLE);
			else
			{
				dialpadButton.setVisibility(View.VISIBLE);
				if (XmppService.getInstance().isOnline())
					dialpadButton.setImageResource(R.drawable.status_connected);
				else
					dialpadButton.setImageResource(R.drawable.status_disconnected);
			}

			dialpadButton.setOnClickListener(new XmppProfileClickListener(this));
		}
	}

	/**
	 * Display a single button alert dialog
	 */
	private void showAlertDialog(Context context, String title, String message, DialogInterface.OnClickListener onOkClickListener, String okText)
	{
		// Only one alert made here can show at a time. A request made while it is showing is
		// logged and dropped, and its listener never runs.
		if (currentDialog == null || !currentDialog.isShowing())
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			if (title != null)
			{
				builder.setTitle(title);
			}
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setMessage(message);
			// The caller's listener is wrapped, so it runs through DelegatingDialogListener with
			// this activity.
			builder.setPositiveButton(okText, new DelegatingDialogListener(this, onOkClickListener));
			currentDialog = builder.create();
			currentDialog.show();
		}
		else
		{
			LogUtils.logDebug("BaseActivity", "Dialog is showing already");
		}
	}

	/**
	 * A null view is ignored. false uses GONE, so the hidden view also gives up its space.
	 */
	public static void setViewVisible(View v, boolean visibility)
	{
		if (v != null)
		{
			if (visibility)
			{
				v.setVisibility(View.VISIBLE);
			}
			else
			{
				v.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Called by setContentView(int). Only a right-to-left language tries the _rtl variant; other
	 * languages get the id back as given.
	 */
	public static int adaptLayout(int id)
	{
		if (isRtlLanguage())
		{
			// if rtl change to rtl layout (if exist)
			LogUtils.logDebug("BaseActivity", "change layout to rtl layout if posible");
			int layoutId = toRtlLayout(id);
			return layoutId;

		}
		else
		{
			return id;
		}
	}

	/**
	 * Only an animated image is stopped and cleared here. For any other drawable, or a null
	 * statusIcon, the exception is swallowed and the image stays until the caller sets the next
	 * one.
	 */
	private void clearStatusIcon()
	{
		// stop a running animation before clearing the image
		try
		{
			AnimationDrawable animation = (AnimationDrawable) statusIcon.getDrawable();
			if (animation != null)
			{
				animation.stop();
			}
			statusIcon.setImageResource(0);
		}
		catch (Exception e)
		{
			// ignored
		}
	}

	/**
	 * Walks the compiled layout XML and, for each TextView, EditText or Button tag, collects its
	 * id, text and hint resource references, then finds the view by that id. The layout must
	 * already be set, because findViewById searches the current content.
	 */
	private void localizeLayout(int id)
	{
		XmlResourceParser parser = getResources().getXml(id);
		try
		{
			for (int eventType = parser.getEventType(); eventType != XmlResourceParser.END_DOCUMENT; eventType = parser.next())
			{
				switch (eventType)
				{
					case XmlResourceParser.START_TAG:
					{
						String startTagName = parser.getName().toLowerCase();

						if (startTagName.equals("textview") || startTagName.equals("edittext") || startTagName.equals("button"))
						{
							int stringID = 0, viewID = 0;
							int hintID = 0;
							ViewTypes type = ViewTypes.textview;

							for (int i = 0; i < parser.getAttributeCount(); i++)
							{
								String attributeName = parser.getAttributeName(i).toLowerCase();
								// Names are lowercased before comparing, so case differences in
								// attribute names are ignored.
								if (attributeName.equals("id"))
								{
									// -1 comes back when the attribute is not a resource
									// reference, such as literal text. The later checks for a
									// value above 0 skip it.
									viewID = parser.getAttributeResourceValue(i, (-1));
								}
								if (attributeName.equals("text"))
								{
									stringID = parser.getAttributeResourceValue(i, (-1));
								}
								if (attributeName.equals("hint"))
								{
									hintID = parser.getAttributeResourceValue(i, (-1));
								}
							}

							// Tags without an id are skipped, since there is no view to look up.
							if (viewID > 0)
							{
								try
								{
									switch (type)
									{
										case textview:
											LogUtils.logDebug("BaseActivity", "Switch 2");
											findViewById(viewID);
											LogUtils.logDebug("BaseActivity", "stringID: " + stringID);
											break;
										case edittext:
											View ew = findViewById(viewID);
											if (stringID > 0)
											{
												final String key = getString(stringID);
												((TextView) ew).setText(FeatureFlags.applyPlaceholders(key));
											}
											if (hintID > 0)
											{
												final String key = getString(hintID);
												((TextView) ew).setHint(FeatureFlags.applyPlaceholders(key));
											}
											break;
									}
								}
								catch (Exception e)
								{

									LogUtils.logError("BaseActivity", "bla " + e);
								}
							}
						}

						break;
					}
				}
			}
		}
		catch (XmlPullParserException e)
		{
			// Parse and read errors are rethrown unchecked, so a layout that fails here ends
			// setContentView(int) with a RuntimeException.
			throw new RuntimeException("Cannot parse XML");
		}
		catch (IOException e)
		{
			throw new RuntimeException("Cannot parse XML");
		}
		finally
		{
			// The parser is closed whether the walk finishes or throws.
			parser.close();
		}

	}

	/** Drawable for the current network type. */
	Drawable getNetworkDrawable()
	{
		// With no current activity, for example while paused, this always returns network_none
		// without querying connectivity.
		if (PhApp.getCurrentActivity() == null)
		{
			return getResources().getDrawable(R.drawable.network_none);
		}
		ConnectivityManager connectivityManager = (ConnectivityManager) AppContext.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		int networkType = ConfigHelper.getNetworkType(connectivityManager);
		// Type 1 selects network_wifi, 0 selects network_mobile, and any other value falls through
		// to network_none.
		if (networkType == 1)
		{
			return getResources().getDrawable(R.drawable.network_wifi);
		}
		if (networkType == 0)
		{
			return getResources().getDrawable(R.drawable.network_mobile);
		}
		return getResources().getDrawable(R.drawable.network_none);
	}

	/** Shows the login state in the header, if present. */
	void refreshLoginStateText()
	{
		// Does nothing when the layout has no header_login_state view.
		TextView loginStateText = (TextView) findViewById(R.id.header_login_state);
		if (loginStateText != null)
		{
			if (PhoneCommands.isLoggedIn())
			{
				loginStateText.setText(getString(R.string.logged_in));
			}
			else
			{
				loginStateText.setText(getString(R.string.logged_out));
			}
		}
	}

	/** Whether the current language is written right to left. */
	public static boolean isRtlLanguage()
	{
		try
		{
			String code = LanguageFileStore.getLanguageCode();

			for (String codeRtl : rtlLanguages)
				if (codeRtl.equals(code.toLowerCase()))
					return true;
		}
		catch (Exception e)
		{
		}

		return false;

	}

	/**
	 * Same as the four-argument form, with no embedded page.
	 */
	public final Button bindButton(int id, Class<? extends Activity> activityClass, boolean isVisible)

	{
		return bindButton(id, activityClass, isVisible, null);
	}

	/**
	 * Binds a button to a class, given the resource Id. Returns the button, if further configuration is required.
	 * 
	 * @param id
	 * @param activityClass
	 * @param isVisible
	 */
	public final Button bindButton(int id, Class<? extends Activity> activityClass, boolean isVisible, EmbeddedPage page)
	{

		Button btn = (Button) findViewById(id);
		setViewVisible(btn, isVisible);
		View.OnClickListener clickListener = new StartActivityClickListener(this, activityClass, page);
		btn.setOnClickListener(clickListener);
		return btn;
	}

	/**
	 * Goes through showAlertDialog, so it is dropped while another alert made there is still
	 * showing.
	 */
	public final void showConfirmDialog(DialogInterface.OnClickListener onOkClickListener)
	{
		showAlertDialog(this, getString(R.string.confirm_dialog_title), getString(R.string.confirm_dialog_message), onOkClickListener, getString(R.string.confirm_dialog_ok));
	}

	/**
	 * Sets the toggle button's listeners and alters its state
	 */
	public final void setPelephoneToggle(boolean setVisible)
	{

		if (FeatureFlags.isResourceTrue(R.string.feature_pelephone_toggle))
		{
			if (pelephoneToggle != null)
			{
				pelephoneToggle.setOnClickListener(new PelephoneToggleListener(this));
				pelephoneToggle.setOnCheckedChangeListener(new LoggingCheckedChangeListener(this));
				pelephoneToggle.setChecked(Prefs.getBoolean(PrefKey.PELEPHONE_IN_ENABLED));
				pelephoneToggle.setEnabled(Prefs.getBoolean(PrefKey.PELEPHONE_IN_DIALPAD_BUTTON_ENABLED));
				LogUtils.logDebug("BBB", "cb show = " + setVisible);
				if (setVisible)
					pelephoneToggle.setVisibility(View.VISIBLE);
				else
					pelephoneToggle.setVisibility(View.INVISIBLE);
			}
			else
			{
				LogUtils.logDebug("BBB", "cb = null");
			}
		}
	}

	/**
	 * Success does nothing. On failure, the toast is posted to the handler of the current
	 * activity, not this one, and is dropped when no activity is current.
	 */
	public final void handleXmppResult(boolean isSuccess, int toastResource)
	{
		if (!isSuccess)
		{
			LogUtils.logDebug("BaseActivity", "xmpp error");
			Activity currentActivity = PhApp.getCurrentActivity();
			if (currentActivity != null)
			{
				((BasePicoActivity) currentActivity).handler.post(new ToastRunnable(this, toastResource));
			}
		}
	}

	/**
	 * Cached together with the status icon in refreshStatusIcon; stays null until the custom title
	 * is installed.
	 */
	private ImageView dialpadButton;

	public final void showErrorDialog(DialogInterface.OnClickListener onOkClickListener)
	{
		showAlertDialog(this, getString(R.string.error_dialog_title), getString(R.string.error_dialog_message), onOkClickListener, getString(R.string.error_dialog_ok));
	}

	/**
	 * Offers three fixed items for the given number. The prepared intent carries the CAMARA flag
	 * as true and the number under NUMBER. This dialog is not stored in currentDialog, so it can
	 * open over another alert.
	 */
	public final void showAddContactMenu(final String number)
	{
		final CharSequence[] addContactMenuItems = new CharSequence[3];
		addContactMenuItems[0] = getString(R.string.add_contact_menu_first);
		addContactMenuItems[1] = getString(R.string.add_contact_menu_second);
		addContactMenuItems[2] = getString(R.string.add_contact_menu_third);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.add_contact_menu_title));
		builder.setIcon(android.R.drawable.ic_media_play);
		Intent i = new Intent(this, AddContactActivity.class);

		i.putExtra("CAMARA", true);
		i.putExtra("NUMBER", number);

		builder.setItems(addContactMenuItems, new AddContactDialogListener(this, i));

		AlertDialog alert = builder.create();
		alert.show();
	}

	public void finish()
	{

		LogUtils.logDebug("BaseActivity", "close " + this);
		super.finish();
	}

	/**
	 * The id actually inflated after any right-to-left substitution. It is -1 until
	 * setContentView(int) runs, and onResume localizes it again when a reload is pending.
	 */
	public int layoutId = -1;

	/**
	 * Every resource lookup through this activity, including getString, reads PhApp.customResource
	 * instead of the context's own resources.
	 */
	@Override
	public Resources getResources()
	{
		return PhApp.customResource;
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The flag and handler are set before super.onCreate, so anything posted during creation
		// already has a handler to use.
		isActive = true;
		handler = new Handler();
		super.onCreate(savedInstanceState);

		className = this.getClass().getName();
		// Becomes the current activity at once, so the static helpers can reach it before the
		// first onResume.
		PhApp.setCurrentActivity(this);
		EventBus.register(networkListener);
		ActiveChat.addListener(xmppListener);
	}

	@Override
	protected void onDestroy()
	{
		// Stops a status animation that may still be running.
		clearStatusIcon();
		// Clears the current activity only while it still names this activity.
		if (PhApp.getCurrentActivity() == this)
			PhApp.setCurrentActivity(null);
		EventBus.unregister(networkListener);
		ActiveChat.removeListener(xmppListener);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// A delivered intent marks the activity active again.
		isActive = true;
	}

	@Override
	public void onPause()
	{
		// While paused there is no current activity, so wakeScreen, releaseScreen and
		// handleXmppResult do nothing.
		isActive = false;
		// TODO: keep the current activity!
		PhApp.setCurrentActivity(null);
		// Mirrors the addition in onResume; the two Pelephone activity types never register this
		// listener.
		if (FeatureFlags.isResourceTrue(R.string.feature_location_policy) && !(this instanceof PelephoneInActivity) && !(this instanceof PelephoneLoginActivity))
			ACLocationManagerWrapper.removeListener(policyListener);
		super.onPause();
	}

	String className;

	private boolean needsReload = false;

	@Override
	public void onResume()
	{
		// The flag is cleared before the layout is walked again, so each request triggers a single
		// reload.
		if (needsReload)
		{
			needsReload = false;
			localizeLayout(layoutId);
		}

		isActive = true;

		if (FeatureFlags.isResourceTrue(R.string.feature_location_policy) && !(this instanceof PelephoneInActivity) && !(this instanceof PelephoneLoginActivity))
			ACLocationManagerWrapper.addListener(policyListener);

		PhApp.setCurrentActivity(this);
		super.onResume();

		// Posted to the handler, so the refresh runs after onResume returns.
		refreshInfoBar();
	}

	/**
	 * On window focus changed.
	 * 
	 * @param hasFocus
	 *          the has focus
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus change, whether focus is gained or lost.
		refreshStatusIcon();
	}

	public static int getPlayIconResource()
	{
		return android.R.drawable.ic_media_play;
	}

	/**
	 * True from onCreate, onNewIntent or onResume until the next onPause.
	 */
	public boolean isActive = false;

	private TextView headerTitle;
	TextView headerSubtitle;

	ImageView headerIconLeft;
	ImageView headerIconRight;

	/**
	 * Used only when the custom title is off. It finds the header views in the content and sets
	 * which of them show. Any exception, such as a layout without these views, is logged and
	 * leaves the header partly set.
	 */
	protected final void displayInformationBar()
	{
		try
		{
			PhApp.setCurrentActivity(this);

			if (!FeatureFlags.isResourceTrue(R.string.feature_custom_title))
			{
				LogUtils.logDebug("BaseActivity", "displayInformationBar");
				headerTitle = (TextView) findViewById(R.id.header_title);
				headerSubtitle = (TextView) findViewById(R.id.header_subtitle);
				headerIconLeft = (ImageView) findViewById(R.id.header_icon_left);
				headerIconRight = (ImageView) findViewById(R.id.header_icon_right);
				TextView header2 = (TextView) findViewById(R.id.header_login_state);
				// An ALTERNATE vendor with an empty country shows the login-state line in place of
				// the subtitle.
				if (FeatureFlags.getVendorType() == VendorType.ALTERNATE && GeneralUtils.isCountryEmpty())
				{
					headerSubtitle.setVisibility(View.GONE);
					header2.setVisibility(View.VISIBLE);
				}
				else
				{
					headerSubtitle.setVisibility(View.VISIBLE);
					header2.setVisibility(View.GONE);
				}

				if (FeatureFlags.getVendorType() == VendorType.ALTERNATE)
				{

					headerTitle.setVisibility(View.GONE);
				}

				refreshInfoBar();
			}
		}
		catch (Exception e)
		{
			LogUtils.logDebug("BaseActivity", "the screen header was not init");
		}
	}

	/**
	 * Turns the screen on over the lock screen, on the current screen, for a call that rings or
	 * ends; releaseScreen lets it go off again.
	 */
	public static void wakeScreen()
	{
		// Window flags are changed on the UI thread of the current activity. Without a current
		// activity, nothing happens.
		final Activity activity = PhApp.getCurrentActivity();
		if (activity != null)
		{
			activity.runOnUiThread(() -> activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
		}
	}

	public static void releaseScreen()
	{
		final Activity activity = PhApp.getCurrentActivity();
		if (activity != null)
		{
			// Only the keep-on flag is cleared; the turn-on and show-when-locked flags stay on
			// that window.
			activity.runOnUiThread(() -> activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
		}
	}

	public static void stopInfraService()
	{
		// The session is stopped only when the infra-service feature is on.
		if (FeatureFlags.isResourceTrue(R.string.feature_infra_service))
		{
			CallSessionUtils.stopSession();
		}
	}

	public static void startInfraService()
	{
		if (FeatureFlags.isResourceTrue(R.string.feature_infra_service))
		{
			// The session is started only when the infra-service feature is on.
			CallSessionUtils.startSession();
		}
	}

	public static Drawable getBrandDrawable()
	{
		// Resources come from AppContext here, not from PhApp.customResource.
		if(PhoneCommands.isLoggedIn())
		{
			return AppContext.get().getResources().getDrawable(R.drawable.brand_logged_in);
		}
		
		return AppContext.get().getResources().getDrawable(R.drawable.brand_logged_out);
	}

	@Override
	public void setContentView(int layoutResID)
	{
		// Stored so onResume can localize the same layout again.
		layoutId = adaptLayout(layoutResID);
		// The inflated view goes through setContentView(View), so the title setup also runs for
		// layout ids.
		setContentView(View.inflate(this, layoutId, null));
		// Runs after the content is set, because localizeLayout finds the views by id in that
		// content.
		localizeLayout(layoutId);
	}

	@Override
	public void setContentView(View view)
	{
		boolean isSuccess = false;

		// The custom title is attempted only when the feature is on and the window has no
		// container.
		if (FeatureFlags.isResourceTrue(R.string.feature_custom_title) && getWindow().getContainer() == null)
		{
			// The theme's decor (with its action bar) comes first, also for the screens that set their
			// content before onCreate: the custom title then can't join it and the request fails below.
			getWindow().getDecorView();
			try
			{
				isSuccess = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
				// The title frame is taken from the decor's first child, a LinearLayout. When a
				// ViewStub sits at index 0, the frame is at index 1. Any cast or lookup failure is
				// caught and counts as a failed request.
				LinearLayout container = (LinearLayout) ((ViewGroup) getWindow().getDecorView()).getChildAt(0);

				View titleBar2 = container.getChildAt(0);

				if (titleBar2 instanceof ViewStub)
				{
					titleBar = (FrameLayout) container.getChildAt(1);
				}
				else
				{
					titleBar = (FrameLayout) container.getChildAt(0);
				}
				titleBar.setPadding(0, 0, 0, 0);
				// Kept invisible until the title text is set further down.
				titleBar.setVisibility(View.INVISIBLE);
			}
			catch (Exception e)
			{
				isSuccess = false;
			}

			// The content is set whether or not the title request succeeded.
			super.setContentView(view);

			// The status icon is filled in only when the title feature was granted, because
			// refreshStatusIcon installs the title layout.
			if (isSuccess)
			{

				refreshStatusIcon();
			}
		}
		else
		{
			if (!FeatureFlags.isResourceTrue(R.string.feature_custom_title))
			{
				// Without the custom-title feature, the window shows no title at all.
				requestWindowFeature(Window.FEATURE_NO_TITLE);
			}

			super.setContentView(view);
		}

		// Non-null only after the custom-title path, and then also on later calls.
		if (titleBar != null)
		{
			if (titleBarEnabled)
			{
				try
				{
					((TextView) titleBar.findViewById(R.id.title_bar_text)).setText(getString(R.string.title_bar_text));
				}
				catch (Throwable e)
				{
					LogUtils.logDebugException("BaseActivity", "error in title bar text", e);
				}
				titleBar.setVisibility(View.VISIBLE);
			}
			else
			{
				titleBar.setVisibility(View.GONE);
			}
		}

		if (FeatureFlags.isResourceTrue(R.string.feature_custom_title))
		{
			// Once the content is set, a loading_screen view in the layout is hidden.
			final View loadingScreen = findViewById(R.id.loading_screen);
			if (loadingScreen != null)
			{
				loadingScreen.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Non-null while the progress dialog is shown. It cannot be dismissed with Back, only with
	 * hideProgress.
	 */
	private ProgressDialog progressDialog;

	public void showProgress()
	{
		// A second call while the dialog is showing does nothing, so dialogs never stack.
		if (progressDialog == null)
		{
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources().getString(R.string.progress_message));
			progressDialog.setTitle(getResources().getString(R.string.progress_title));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	public void hideProgress()
	{
		if (progressDialog != null)
		{
			progressDialog.cancel();
			// Cleared so the next showProgress builds a new dialog.
			progressDialog = null;
		}
	}

	public final void refreshInfoBar()
	{
		// Does nothing before onCreate has created the handler; otherwise the refresh runs later
		// on the handler's thread.
		if (handler != null)
		{
			handler.post(new RefreshUiRunnable(this));
		}
	}
}
