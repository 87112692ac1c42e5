/*
 * Static helpers shared by the app's screens: resource-driven switches, dialog and text helpers,
 * SMS sending, and call placement. Most helpers read the global AppContext and the cached login
 * result from LoginManager instead of taking them as parameters, so they assume a login has
 * happened or guard against its absence. placeCall is the main call path. It cleans the number and
 * then tries, in order, GSM dialing for white-listed numbers, a remote SIP account, a blind
 * transfer of the current dialog, and finally the VoIP calling screen. The public static flags and
 * the private lastSoundTime are process-wide state, read and written without synchronization.
 */
package com.oblezo.android.pico;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.oblezo.android.engine.PhoneCommands;
import com.oblezo.android.infra.AppContext;
import com.oblezo.android.infra.CallSessionUtils;
import com.oblezo.android.pico.contacts.CallLogManager;
import com.oblezo.android.pico.contacts.CallLogRecord;
import com.oblezo.android.pico.contacts.ContactEntry;
import com.oblezo.android.pico.contacts.ContactInfo;
import com.oblezo.android.pico.dial.DialHelper;
import com.oblezo.android.pico.login.AppMode;
import com.oblezo.android.pico.login.ConnectionPolicy;
import com.oblezo.android.pico.login.LoginManager;
import com.oblezo.android.pico.login.LoginState;
import com.oblezo.android.pico.login.PicoStartTab;
import com.oblezo.android.pico.model.CallerInfo;
import com.oblezo.android.pico.model.DeviceCredentials;
import com.oblezo.android.pico.numbers.DialingSource;
import com.oblezo.android.pico.numbers.NumberManipulator;
import com.oblezo.android.pico.policy.ACLocationManagerWrapper;
import com.oblezo.android.pico.policy.WhiteList;
import com.oblezo.android.pico.prefs.AppPrefs;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.android.pico.receivers.OutCallReceiver;
import com.oblezo.android.pico.settings.SettingState;
import com.oblezo.android.pico.ui.ConnectionHelper;
import com.oblezo.android.pico.ui.DialogCallback;
import com.oblezo.android.pico.ui.HighlightStyle;
import com.oblezo.android.pico.ui.HighlightedText;
import com.oblezo.log.LogUtils;
import com.oblezo.log.codec.ContentDecoder;
import com.oblezo.log.device.DeviceInfo;
import com.oblezo.log.sip.SipTransport;
import com.oblezo.log.ui.DialogHelper;
import com.oblezo.sip.stack.message.CallEndReason;
import com.oblezo.tls.TransportType;
import com.oblezo.ws.settings.LanguageResourceClient;
import com.oblezo.ws.settings.LoginSettings;
import com.oblezo.ws.hostlynx.services.commons.cos.DistributionUserCOS;
import com.oblezo.ws.hostlynx.services.distribution.DistributionEnums;
import com.oblezo.ws.hostlynx.services.distribution.client.ContentPageUpdate;
import com.oblezo.ws.hostlynx.services.distribution.client.base.BCombinedLoginResultWrapper;
import com.oblezo.ws.hostlynx.services.distribution.client.base.BUiInfoUpdate;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;

public abstract class FeatureFlags {

	public static boolean enabled = true;

	// Set while the calling screen is up; read when the screen turns off.
	public static boolean callScreenActive;

	// Cleared when an outgoing call has been handed to the engine.
	public static boolean outgoingCallPending;

	/**
	 * One vendor name maps to ALTERNATE and two others to CARRIER; any other name, including an
	 * empty one, falls through to DEFAULT.
	 */
	public static int getVendorType() {
		final String vendor = AppContext.getContext().getString(ResIds.vendor_name);
		return vendor.equals("CSL") ? VendorType.ALTERNATE
				: !vendor.equals("Bezeq") && !vendor.equals("Bizphone") ? VendorType.DEFAULT : VendorType.CARRIER;
	}

	/**
	 * Replaces each fixed token with its value, e.g. "${APP_NAME} ${V}" becomes the app_name
	 * resource, a space and the installed version. Tokens not listed here are left untouched.
	 */
	public static String applyPlaceholders(final String str) {
		AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		String o_str = str.replace("${VENDOR}", AppContext.getContext().getString(ResIds.vendor_name));
		o_str = o_str.replace("${APP_NAME}", AppContext.getContext().getString(ResIds.app_name));
		o_str = o_str.replace("${CLIENT_URL}", AppContext.getContext().getString(ResIds.client_url));
		o_str = o_str.replace("${V}", DeviceInfo.getAppVersion(AppContext.getContext()));
		String p;

		// Any failure while reading the login result, such as no login yet, gives an empty value
		// instead of an exception.
		try {
			p = LoginManager.getLoginResult().getAcc().getSpn();
		} catch (Exception e) {
			p = "";
		}
		// A null value would make replace throw, so it becomes an empty string here.
		o_str = o_str.replace("${P}", p == null ? "" : p);

		return o_str;
	}

	/**
	 * Builds and shows the dialog before returning it, so callers get a dialog already on screen.
	 * A button is added only when its listener is non-null, and a null button name falls back to
	 * the OK or cancel string. Passing -1 as icon means no icon.
	 */
	public static Dialog createAlertDialog(final Context context,
	                                       final String title,
	                                       final String message,
	                                       final DialogInterface.OnClickListener posOnClick,
	                                       final String positiveButtonName,
	                                       final DialogInterface.OnClickListener neutralOnClick,
	                                       final String neutralButtonName,
	                                       final DialogInterface.OnClickListener negOnClick,
	                                       final String negativeButtonName,
	                                       final int icon) {
		final AlertDialog.Builder b = new AlertDialog.Builder(context);

		// Only the title is optional; the message always goes through applyPlaceholders.
		if (title != null) {
			b.setTitle(applyPlaceholders(title));
		}
		b.setMessage(applyPlaceholders(message));

		if (icon != -1) {
			b.setIcon(icon);
		}

		if (posOnClick != null) {
			b.setPositiveButton(positiveButtonName == null ? AppContext.getContext()
					.getString(ResIds.button_ok) : positiveButtonName, posOnClick);
		}
		if (neutralOnClick != null) {
			b.setNeutralButton(neutralButtonName == null ? AppContext.getContext()
					.getString(ResIds.button_cancel) : neutralButtonName, neutralOnClick);
		}
		if (negOnClick != null) {
			b.setNegativeButton(negativeButtonName == null ? AppContext.getContext()
					.getString(ResIds.button_cancel) : negativeButtonName, negOnClick);
		}

		final Dialog dialog = b.create();
		dialog.show();
		return dialog;
	}

	/**
	 * Two-button shortcut with no title, no neutral button and no icon. Either button is left out
	 * if its listener is null.
	 */
	public static Dialog createDialog(final Context context,
	                                  final String message,
	                                  final DialogInterface.OnClickListener dialogClickListenerOk,
	                                  final DialogInterface.OnClickListener dialogClickListenerCancel) {

		return createAlertDialog(context,
				null,
				message,
				dialogClickListenerOk,
				context.getString(ResIds.button_ok),
				null,
				null,
				dialogClickListenerCancel,
				context.getString(ResIds.button_cancel),
				-1);
	}

	@SuppressWarnings("unchecked")
    public static Spanned getHtmlContent(final String contentType) {
		String retVal = "";
		final BCombinedLoginResultWrapper loginResult = LoginManager.getLoginResult();
		if (loginResult != null) {
			final BUiInfoUpdate uiInfoUpdate = loginResult.getUiu();
			if (uiInfoUpdate != null) {
				// Entries arrive either as raw HashMaps holding "content" and a nested "type" map
				// with a "name" entry, or as typed ContentPageUpdate objects, so both shapes are
				// handled below.
				final List attendantsList = uiInfoUpdate.getCp();
				for (int i = 0; i < attendantsList.size(); i++) {

					String xml = null;
					String type = null;

					if (attendantsList.toArray()[i] instanceof HashMap) {
						final HashMap map = (HashMap) attendantsList.toArray()[i];
						xml = (String) map.get("content");
						final HashMap type2 = (HashMap) map.get("type");
						type = (String) type2.get("name");
					} else {
						final ContentPageUpdate att = (ContentPageUpdate) attendantsList.get(i);
						xml = att.getContent();
						type = att.getType().name();
					}

					// On a decoding failure the raw content is kept
					try {
						final byte[] outArrayBa =
								ContentDecoder.decode(xml.getBytes());
						// Every page is decoded, not only the matching one, so a decode error on
						// any page is logged.
						xml = new String(outArrayBa, "UTF-8");

					} catch (final IOException e) {
						LogUtils.logErrorException("PicoUtils", "Oops", e);
					}

					// The loop keeps going after a match, so when several pages share the type,
					// the last one wins.
					if (contentType.equals(type)) {
						retVal = xml;
					}

				}

				// When nothing matched, retVal is still the empty string, so an empty Spanned is
				// returned rather than null.
				if (!retVal.equals("null")) {
					// Parse the HTML markup into styled text
					final Spanned spanned = Html.fromHtml(applyPlaceholders(retVal));
					return spanned;
				}
			}
		}

		return null;
	}

	public static boolean isFeatureEnabled() {
		return isResourceTrue(ResIds.sms_over_sip);
	}

	public static boolean isStandalone() {
		return isResourceTrue(ResIds.standalone_mode);
	}

	public static boolean isAccountSetupEnabled() {
		return isResourceTrue(ResIds.account_option_enabled);
	}

	public static boolean isLoggedIn() {
		return PhoneCommands.isLoggedIn();
	}

	/**
	 * Only the exact string "1" counts as true. "true", "0" or a missing resource give false, and
	 * a lookup failure is logged as a warning.
	 */
	public static boolean isResourceTrue(final int rid) {
		try {
			final String res = AppContext.getContext().getString(rid);
			if ("1".equals(res)) {
				return true;
			}
		} catch (final Exception e) {
			LogUtils.logWarn("PicoUtils", "oops " + e);
		}
		return false;
	}

	/**
	 * Returns 0 when the resource is missing or is not an integer, so callers cannot tell 0 from a
	 * failure.
	 */
	public static int getIntResource(final int rid) {
		try {
			return Integer.parseInt(AppContext.getContext().getString(rid));
		} catch (final Exception e) {
			LogUtils.logWarn("PicoUtils", "oops " + e);
		}
		return 0;
	}

	/**
	 * Unlike getIntResource, a non-numeric value throws NumberFormatException to the caller.
	 */
	public static int getConfigInt() {
		return Integer.parseInt(AppContext.getContext().getString(ResIds.numeric_setting));
	}

	/**
	 * Maps the log module's transport enum to the TLS module's enum, with UDP for any unlisted
	 * value.
	 */
	public static TransportType toTransportType(final SipTransport t) {
		TransportType ttype;
		switch (t) {
			case TCP:
				ttype = TransportType.TCP;
				break;
			case UDP:
				ttype = TransportType.UDP;
				break;
			case TLS:
				ttype = TransportType.TLS;
				break;
			default:
				ttype = TransportType.UDP;
				break;
		}
		return ttype;
	}

	/**
	 * Compares only the first three field statuses and stops checking once one differs. With no
	 * stored credentials it returns true.
	 */
	public static boolean allFieldsMatch(final DistributionUserCOS.FieldVisibilityStatus match) {
		boolean allFields = true;
		final DeviceCredentials dc = LoginManager.getCredentials();
		if (dc != null) {
			if (dc.getFirstStatus() == match) {
				allFields = true;
			} else {
				allFields = false;
			}
			if (allFields) {
				if (dc.getSecondStatus() == match) {
					allFields = true;
				} else {
					allFields = false;
				}
			}
			if (allFields) {
				if (dc.getThirdStatus() == match) {
					allFields = true;
				} else {
					allFields = false;
				}
			}
		}
		return allFields;
	}

	/**
	 * Checks seven field statuses and returns true on the first match. With no stored credentials
	 * it returns false.
	 */
	public static boolean anyFieldMatches(final DistributionUserCOS.FieldVisibilityStatus match) {
		boolean anyField = false;
		final DeviceCredentials dc = LoginManager.getCredentials();
		if (dc != null) {
			if (dc.getFirstStatus() == match) {
				anyField = true;
			} else if (dc.getSecondStatus() == match) {
				anyField = true;
			} else if (dc.getThirdStatus() == match) {
				anyField = true;
			} else if (dc.getFourthStatus() == match) {
				anyField = true;
			} else if (dc.getFifthStatus() == match) {
				anyField = true;
			} else if (dc.getSixthStatus() == match) {
				anyField = true;
			} else if (dc.getSeventhStatus() == match) {
				anyField = true;
			}

		}
		return anyField;
	}

	/**
	 * Wraps a single number as a contact with one phone entry, named by item.
	 */
	public static ContactInfo createContactInfo(final String item, final String number) {
		final ContactInfo cInfo = new ContactInfo();
		cInfo.name = item;
		final ContactEntry cEntry = new ContactEntry();
		cEntry.setNumber(number);
		cInfo.getPhones().add(cEntry);
		return cInfo;
	}

	/**
	 * Removes at most one leading and one trailing double quote. For example "\"abc\"" becomes
	 * "abc", and a lone quote becomes an empty string.
	 */
	public static String stripQuotes(final String inSt) {
		String outSt = inSt;
		if (inSt.startsWith("\"")) {
			outSt = inSt.substring(1, inSt.length());
		}
		if (outSt.endsWith("\"")) {
			outSt = outSt.substring(0, outSt.length() - 1);
		}
		return outSt;
	}

	/**
	 * The store details address is built from this app's own package name.
	 */
	public static String getMarketUrl() {
		final Context mContext = AppContext.getContext();
		return "https://market.android.com/details?id=" + mContext.getPackageName();
	}

	/**
	 * Always returns PicoStartTab; the tab_mode resource only adds a debug log line.
	 */
	public static Class getMainGuiClass() {
		if (isResourceTrue(ResIds.tab_mode)) {
			LogUtils.logDebug("PicoUtils", "MainGuiClass in tab mode");
		}
		return PicoStartTab.class;
	}

	/**
	 * Opens the app's contact list to pick a phone number; the number comes back in the
	 * "phone_number" extra of the result for request code 233.
	 */
	public static void startPickContact(final Activity activity) {
		final Intent intent = new Intent(activity, ContactListActivity.class);
		intent.putExtra("contact_result_type", ContactAction.PHONE_NUMBER);
		intent.putExtra("screenType", ContactSource.NATIVE.toString());
		activity.startActivityForResult(intent, 233);
	}

	/**
	 * Shows a chooser with no title, so the user picks the app to share the number with.
	 */
	public static void shareNumber(final Activity activity, final String number) {
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, number);
		activity.startActivity(Intent.createChooser(intent, null));
	}

	/**
	 * Moves the scrollbar to the left for right-to-left languages. setVerticalScrollbarPosition is
	 * only called on ICS or later, where it is available.
	 */
	public static void setScrollbarPosition(final ListView myListView) {
		if (BasePicoActivity.isRtlLanguage()
				&& (Integer.parseInt(Build.VERSION.SDK)) >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			myListView.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_LEFT);
		}
	}

	/**
	 * Time of the last played message sound, starting at 0, so the first call always plays.
	 */
	private static long lastSoundTime;

	public static void playMessageSound() {
		final long currentTime = System.currentTimeMillis();
		// Play the sound at most once every five seconds
		if (currentTime - lastSoundTime > 5000) {
			lastSoundTime = currentTime;
			final String uriSt = Prefs.getString(PrefKey.XMPP_INCOMING_MESSAGE_SOUND);
			// With no sound stored in preferences, the system default notification sound is used.
			final Uri uri = uriSt == null ? RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) : Uri
					.parse(uriSt);
			final android.media.Ringtone r = RingtoneManager.getRingtone(AppContext.getContext(), uri);
			r.play();
		}
	}

	/**
	 * Closing errors are logged and swallowed so that the finally block in downloadBytes can close
	 * both streams.
	 */
	private static void closeQuietly(final Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (final IOException e) {
			Log.e("PicoUtils", "Could not close stream", e);
		}
	}

	/**
	 * Copies in 4096-byte chunks until read returns -1. Neither stream is closed here; the caller
	 * owns them.
	 */
	private static void copyStream(final InputStream input, final OutputStream output) throws IOException {
		final byte[] buffer = new byte[4096];
		while (true) {
			final int bytesRead = input.read(buffer);
			if (bytesRead == -1) {
				break;
			}
			output.write(buffer, 0, bytesRead);
		}
	}

	/**
	 * Returns the whole body of the URL as bytes, or null when the second read fails.
	 */
	public static byte[] downloadBytes(final String urlString) {
		URLConnection ucon = null;
		// Resolve redirects first so that the final URL is read
		try {
			final URL url = new URL(urlString);
			// Opening and then closing this first connection lets ucon.getURL() report the address
			// after any redirects. If openConnection itself fails, ucon stays null and the
			// original string is used.
			ucon = url.openConnection();
			ucon.connect();
			ucon.getInputStream().close();
		} catch (final IOException e) {
			// Fall back to the original URL
		}
		// If connect threw after ucon was assigned, getURL still returns the starting URL, so the
		// fallback is the same address.
		final String finalURL = ucon != null ? ucon.getURL().toExternalForm() : urlString;

		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		final byte[] reply = null;
		try {
			try {
				in = new BufferedInputStream(new URL(finalURL).openStream(), 4096);

				final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				out = new BufferedOutputStream(byteArrayOutputStream, 4096);

				copyStream(in, out);

				// The buffered stream must be flushed before reading the byte array, or up to 4096
				// bytes could still sit in its buffer.
				out.flush();
				return byteArrayOutputStream.toByteArray();
			} catch (final IOException e) {
				LogUtils.logError("PicoUtils", "Could not load Bitmap from: " + finalURL);
			}
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
		return reply;
	}

	/**
	 * Logs the call at most once per arming of PhApp.addCurrentCallToDB. The flag is cleared
	 * first, so a second call adds nothing until it is set again. The name comes from the outgoing
	 * session's caller details if found, otherwise the number itself, with type 2 and equal start
	 * and end times.
	 */
	public static void addCurrentCallToLog(final String number) {
		if (PhApp.addCurrentCallToDB) {
			PhApp.addCurrentCallToDB = false;

			final CallerInfo details = PhoneCommands.getCallDetails(
					PhoneCommands.findSessionById(PhoneCommands.getOutgoingDialogId()));
			String tName;
			if (details != null) {
				tName = details.getDisplayName();
			} else {
				tName = number;
			}

			final long timeNow = System.currentTimeMillis();
			CallLogManager.getInstance().add(new CallLogRecord(tName, timeNow, timeNow, 2));
		}
	}

	/**
	 * Hands the number to the platform dialer as a tel: intent. The emergency action is used only
	 * when emergency support is on and the white list both contains the number and marks it as
	 * priority.
	 */
	public static void dialGsmNumber(final Activity activity, final String number) {

		try {
			CallSessionUtils.prepareSession();

			Intent intent;
			if (isResourceTrue(ResIds.emergency_call_support)) {
				final WhiteList whiteList = new WhiteList(LoginManager.getLoginResult().getCc().getOml());
				if (whiteList.containsEntry(number) && whiteList.isPriority(number)) {
					intent = new Intent("android.intent.action.CALL_EMERGENCY", Uri.parse("tel:" + number));
				} else {
					intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
				}
			} else {
				intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
			}

			// The preference and the disabled interception are set before the intent is started,
			// so the app's own outgoing-call receiver does not take this call.
			Prefs.setBoolean(PrefKey.FORCE_NEXT_CALL_TO_GSM, true);
			LogUtils.logDebug("PicoUtils", "dialGsmNumber setCallInterceptionIntentFilter disable");
			OutCallReceiver.setInterceptEnabled(false);
			new Thread(new DelayedGsmCallEnabler()).start();
			activity.startActivity(intent);

		} catch (final Throwable e) {
			LogUtils.logErrorException("PicoUtils", "call gsm error", e);
		}
	    // Runs after the try block, so the call is logged even when starting it threw.
	    PhApp.addCurrentCallToDB = true;

		addCurrentCallToLog(number);
	}

	/**
	 * Stores the restart flags, then kills its own process. Nothing after killProcess runs, so
	 * every preference write has to come before it.
	 */
	public static void restartApp(final boolean withSilentLogin) {
		LogUtils.logDebug("PicoUtils", "Restarting the Application");
	    AppPrefs.disableAfterPushCallMode();

		Prefs.setBoolean(PrefKey.RESTART_MODE, true);
		Prefs.setBoolean(PrefKey.RESTART_MODE_WITH_SILENT_LOGIN, withSilentLogin);
		Prefs.setBoolean(PrefKey.SECOND_RESTART_MODE_WITH_SILENT_LOGIN, withSilentLogin);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public static void restartApp() {
		restartApp(false);
	}

	public static void restartApplication() {
		restartApp(false);
	}

    @SuppressWarnings("deprecation")
	public static void setHighlightedText(final Context context, final String contact, final String filterText,
	                                     final TextView text, final String format, final boolean highlightSelectedText, final int regularColor,
	                                     final int highlightColor) {
		// Falls back to plain text when highlighting is off or no query is given. Otherwise the
		// query and filterText are lowercased and matches inside contact are colored.
		if (!highlightSelectedText || (format == null) || format.equals("")) {
			text.setText(contact);
		} else {
			final HighlightedText formatter = new HighlightedText(contact, filterText.toLowerCase());
			formatter.setTextColor(context.getResources().getColor(regularColor));
			formatter.setHighlightColor(context.getResources().getColor(highlightColor));
			formatter.setQuery(format.toLowerCase());
			formatter.setStyle(HighlightStyle.CONTAINS);
			formatter.apply();
			text.setText(formatter.build());
		}
	}

	public static void fitTextView(final TextView mTextView, final String mStrTotal, final int width) {
		fitTextView(mTextView, mStrTotal, width, null, null, false, 0, 0);
	}

	/**
	 * Shows the text on a single line of the view. Before API 11 the text is shortened to the given
	 * width; later a layout change listener fits it to the view.
	 */
    public static void fitTextView(final TextView mTextView,
	                               final String mStrTotal,
	                               final int width,
	                               final Context context,
	                               final String filterText,
	                               final boolean highlightSelectedText,
	                               final int regularColor,
	                               final int highlightColor) {

		// A null text or view does nothing. Any error later on still shows the full text
		// unshortened.
		if ((mStrTotal == null) || (mTextView == null)) {
			return;
		}

		try {
			mTextView.setMaxLines(1);
			mTextView.setSingleLine();
			mTextView.setHorizontallyScrolling(true);
			if (Build.VERSION.SDK_INT < 11) {
				setHighlightedText(context, DialogHelper.fitText(mStrTotal, width), mStrTotal, mTextView, filterText,
						highlightSelectedText, regularColor, highlightColor);
			} else {
				// The view's tag holds the listener added by an earlier call. Removing it first
				// keeps listeners from piling up when a recycled view is bound again.
				if (mTextView.getTag() != null) {
					// the tag holds the previously added listener
					final View.OnLayoutChangeListener tListener = (View.OnLayoutChangeListener) mTextView.getTag();
					if (tListener != null) {
						mTextView.removeOnLayoutChangeListener(tListener);
						mTextView.setTag(null);
					}
				}
				final View.OnLayoutChangeListener mLayListener =
						new EllipsizeTextListener(mTextView, mStrTotal, context, filterText, highlightSelectedText,
								regularColor, highlightColor);

				mTextView.addOnLayoutChangeListener(mLayListener);
				mTextView.setTag(mLayListener);
			}
		} catch (final Throwable e) {
			LogUtils.logDebug("PicoUtils", "fitTextView error: " + mStrTotal);
			mTextView.setText(mStrTotal);
		}
	}

	/**
	 * Returns true only when one of the two transports reports success. Every other path,
	 * including an exception or a transport type other than web services or SIP, returns false.
	 */
	public static boolean sendSms(final String destination, final String message) {
		final boolean result = false;
		if ((destination == null) || destination.equals("")) {
			return result;
		}
		try {
			// SMS is allowed when the sms_over_sip resource is set, or when the login result
			// enables it. The resource forces the SIP transport even if the login result names
			// another.
			if (isResourceTrue(ResIds.sms_over_sip)
					|| ((LoginManager.getLoginResult() != null)
							&& (LoginManager.getLoginResult().getCc() != null) && LoginManager.getLoginResult().getCc().isEsms())) {
				DistributionEnums.FeatureTransportTypes smsType = null;
				if (isResourceTrue(ResIds.sms_over_sip)) {
					smsType = DistributionEnums.FeatureTransportTypes.SIP;
				} else {
					smsType = LoginManager.getLoginResult().getCc().getSmst();
				}
				if (smsType == DistributionEnums.FeatureTransportTypes.WEBSERVICES) {
					if (LanguageResourceClient.sendSms(message, destination) != null) {
						LogUtils.logDebug("PicoUtils", "Sent an SMS OK: with WS API");
						return true;
					} else {
						LogUtils.logError("PicoUtils", "Could not send the SMS!: with WS API");
						return result;
					}
				} else if (smsType == DistributionEnums.FeatureTransportTypes.SIP) {
					// The message is sent as the bytes of the platform default charset, with a
					// text/plain content type.
					if (PhoneCommands.sendMessage(destination, message.getBytes(), "text/plain")) {
						LogUtils.logDebug("PicoUtils", "Sent an SMS OK: with SIP Message");
						return true;
					} else {
						LogUtils.logError("PicoUtils", "Could not send the SMS!: with SIP Message");
						return result;
					}
				}

			}
		} catch (final Exception e) {
			LogUtils.logErrorException("PicoUtils", "Error in sendSms API", e);
			return result;
		}
		LogUtils.logError("PicoUtils", "Could not send the SMS!: send sms type is not recognized");
		return result;
	}

	public static String getDeviceId(final Context context) {
		final TelephonyManager tm = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
		return tm.getDeviceId();
	}

	/**
	 * Shows a dialog only when SIP errors are enabled in the login settings and a reason is given.
	 * Status codes not listed, such as any 5xx, get the generic call-terminated text.
	 */
	public static void showCallEndMessage(final CallEndReason cReason) {
		LoginSettings.getInstance();
		if (LoginSettings.isShowSipErrors() && (cReason != null)) {

			final Context context = AppContext.getContext();
			int messageId;
			switch (cReason.getStatusCode()) {
				case 400:
					messageId = ResIds.sip_bad_request;
					LogUtils.logDebug("PicoUtils", "BAD REQUEST");
					break;
				case 401:
					messageId = ResIds.sip_unauthorized;
					LogUtils.logDebug("PicoUtils", "UNAUTHORIZED");
					break;
				case 402:
					messageId = ResIds.sip_payment_required;
					LogUtils.logDebug("PicoUtils", "PAYMENT REQUIRED");
					break;

				case 403:
					messageId = ResIds.sip_forbidden;
					LogUtils.logDebug("PicoUtils", "FORBIDDEN");
					break;
				case 404:
					messageId = ResIds.sip_not_found;
					LogUtils.logDebug("PicoUtils", "Not found");
					break;
				case 407:
					messageId = ResIds.sip_proxy_auth_required;
					LogUtils.logDebug("PicoUtils", "PROXY AUTHENTICATION REQUIRED");
					break;
				case 408:
					messageId = ResIds.sip_request_timeout;
					LogUtils.logDebug("PicoUtils", "REQUEST TIMEOUT");
					break;
				case 480:
					messageId = ResIds.sip_temporarily_unavailable;
					LogUtils.logDebug("PicoUtils", "TEMP NOT AVAILABLE");
					break;
				case 486:
					messageId = ResIds.sip_busy;
					LogUtils.logDebug("PicoUtils", "remote side is busy");
					break;
				default:
					messageId = ResIds.sip_call_terminated;
					LogUtils.logDebug("PicoUtils", "sip terminate reason :" + cReason.getReasonText());

			}
			final String tMessage = context.getResources().getString(messageId);
			DialogHelper.show(context, tMessage);
		}
	}

	@SuppressWarnings("deprecation")
    public static void copyToClipboard(final String text) {
		// Before API 11 only the text-clipboard manager exists; later versions use ClipData with a
		// fixed label.
		if (Build.VERSION.SDK_INT < 11) {
			final ClipboardManager clipboard =
					(ClipboardManager) AppContext.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(text);
		} else {
			final android.content.ClipboardManager clipboard =
					(android.content.ClipboardManager) AppContext.getContext().getSystemService(Context.CLIPBOARD_SERVICE);

			final ClipData clip = ClipData.newPlainText("text label", text);
			clipboard.setPrimaryClip(clip);
		}
	}

	/**
	 * forced=true keeps the calling activity open after the calling screen starts.
	 */
	public static boolean placeCallForced(final Activity activity, final String numberStr) {
		return placeCall(activity, numberStr, true, false);
	}

	/**
	 * Same as placeCallSimple: not forced, no video.
	 */
	public static boolean placeCall(final Activity activity, final String numberStr) {
		return placeCall(activity, numberStr, false, false);
	}

	public static boolean placeCallSimple(final Activity activity, final String numberStr) {
		return placeCall(activity, numberStr, false, false);
	}

	/**
	 * Places a call to the given number through GSM, call forwarding, a blind transfer or the VoIP
	 * engine.
	 *
	 * @return true if a call or transfer was started
	 */
	static public boolean placeCall(final Activity contextActivity, final String numberStrUnparsed, final boolean forced, final boolean videoEnabled) {
		boolean result = false;
		// Separators are removed, e.g. " (03) 555-1234 " becomes "035551234". An empty result
		// returns false.
		String numberStr = numberStrUnparsed.trim();

		final String[] parenthesis = {"-", ")", "(", " "};
		for (int i = 0; i < parenthesis.length; i++) {
			numberStr = numberStr.replace(parenthesis[i], "");
		}

		if (numberStr.equals("")) {
			return result;
		}

		// White-listed numbers are dialed through GSM
		if (new WhiteList(LoginManager.getLoginResult().getCc().getOml()).containsEntry(numberStrUnparsed)) {
			dialGsmNumber(contextActivity, numberStr);
			return true;
		}

		LoginSettings.getInstance();
		final String remoteServer = LoginSettings.getRemoteSipAccountServer();
		// A configured remote SIP account server takes over dialing and gets the original,
		// unstripped number.
		if ((remoteServer != null) && (!remoteServer.equals(""))) {
			DialHelper.dial(numberStrUnparsed);
			result = true;
			return result;
		}

		// Each early return below leaves result false, so no call is placed while another call is
		// pending, after the session limit is reached, or during a GSM call.
		if (PhoneCommands.hasPendingCall()) {
			return result;
		}

		// Blind transfer case
		if (PhoneCommands.currentDialogId != null) {
			LogUtils.logDebug("PicoUtils", "bilnd transfer to: " + numberStr);
			if (isResourceTrue(ResIds.show_blind_transfer_message)) {
				DialogHelper.show(contextActivity, contextActivity.getString(ResIds.blind_transfer_message));
			}
			PhoneCommands.modifyCallMedia(PhoneCommands.currentDialogId, numberStr);
			PhoneCommands.currentDialogId = null;
			contextActivity.startActivity(new Intent(contextActivity, ConnectedActivity.class));
			return true;
		}

		if (PhoneCommands.isSessionLimitReached() || PhoneCommands.isInGsmCall()) {
			return result;
		}

		// Despite the name, this is true when the dial pad tab of the parent PicoStartTab is
		// selected, and it picks the DIALER source below.
		boolean gsm = false;
		final Activity parent = contextActivity.getParent();
		if ((parent != null) && (parent instanceof PicoStartTab)) {
			final PicoStartTab picoTab = (PicoStartTab) parent;
			gsm = picoTab.isTabSelected(DialPadActivity.class);
		}

		LoginSettings.getInstance();
		String dialedNumber = numberStr;
		final SettingState curNumManipulationMode = SettingState.fromValue(LoginSettings.getNumberManipulationSetting());
		final boolean isNumberManipulationSelected = Prefs.getBoolean(PrefKey.NUMBER_MANIPULATION_SELECTED);

		// Manipulation runs when the setting is ENABLED, or when it is neither ENABLED nor
		// DISABLED and the user has selected it. The && binds tighter than ||.
		if ((curNumManipulationMode == SettingState.ENABLED)
				|| (curNumManipulationMode != SettingState.DISABLED) && isNumberManipulationSelected) {

			// The manipulation depends on whether the number came from the dial pad or the contacts
			LogUtils.logDebug("PicoUtils", "phone number before number manipulation: " + dialedNumber);
			final DialingSource source = gsm ? DialingSource.DIALER : DialingSource.ADDRESS_BOOK;
			NumberManipulator.initialize();
			dialedNumber = NumberManipulator.manipulate(dialedNumber, source);
			LogUtils.logDebug("PicoUtils", "phone number after number manipulation: " + dialedNumber);
			// An empty or null manipulation result falls back to the stripped number, so a call is
			// never placed to an empty string.
			if ((dialedNumber == null) || dialedNumber.equals("")) {
				dialedNumber = numberStr;
			}
		}
		// Only the logged-in branch sets result to true. The other branches show a policy, dialog
		// or settings screen and return false.
		if (isResourceTrue(ResIds.check_country_access) && ConnectionPolicy.getCountryAccess(false) != LoginState.ALLOWED) {
			ACLocationManagerWrapper.getInstance().applyVoipPolicy();
		} else if (PhoneCommands.isLoggedIn()) {
			final Intent serviceIntent = new Intent(contextActivity, CallingActivity.class);
			serviceIntent.putExtra("phone_number", dialedNumber);
			serviceIntent.putExtra("video_enabled", videoEnabled);
			contextActivity.startActivity(serviceIntent);
			// Inside the tab host the activity is kept, since finishing it would close a tab.
			if (!forced && !(contextActivity.getParent() instanceof PicoStartTab)) {
				contextActivity.finish();
			}
			result = true;
		} else if (ConnectionPolicy.getDefaultCountryAccess() != LoginState.ALLOWED) {
			final DialogInterface.OnClickListener dialogClickListenerCancel =
					new DialogCancelClickListener2();
			DialogHelper.showDialog(contextActivity,
					contextActivity.getString(ResIds.call_unavailable_title),
					contextActivity.getString(ResIds.call_unavailable_message),
					dialogClickListenerCancel,
					contextActivity.getString(ResIds.button_ok),
					null,
					null,
					android.R.drawable.ic_dialog_alert);
		} else if (!ConnectionHelper.isConnected(contextActivity)) {
			// In mobile-data mode the user is sent to the data settings; otherwise a generic
			// connection dialog is shown.
			if (ConnectionPolicy.getAppMode() == AppMode.MOBILE_DATA) {
				ConnectionHelper.showDataSettings(contextActivity);
			} else {
				ConnectionHelper.showConnectionDialog((Context) contextActivity, (DialogCallback) null);
			}
		}

		return result;
	}
}
