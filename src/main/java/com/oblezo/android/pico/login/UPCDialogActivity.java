/*
 * Shows a full-screen message with up to two buttons for the login outcome passed in the
 * LOGIN_RESULT extra. onCreate picks the texts and click listeners for each outcome and hands them
 * to showDialog, which sets the layout and fills in the header, text and buttons. Two flags decide
 * how the screen can be left: the NO_BACK_BTN extra, and sessionEnded, which is set for a deleted
 * device or a deactivated service. Either flag makes back kill the process, and with NO_BACK_BTN
 * pausing the screen also closes the app.
 */
package com.oblezo.android.pico.login;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblezo.android.pico.BasePicoActivity;
import com.oblezo.android.pico.DrawableIds;
import com.oblezo.android.pico.FeatureFlags;
import com.oblezo.android.pico.LayoutIds2;
import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.ViewIds;

public class UPCDialogActivity extends BasePicoActivity
{
	/**
	 * Compared with the migration_option string resource to choose which migration dialog is
	 * shown.
	 */
	public static String OPTION_ONE = "1";
	public static String OPTION_TWO = "2";

	boolean noBackButton;

	/**
	 * Set only for the device-deleted and service-deactivated outcomes.
	 */
	private boolean sessionEnded = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		titleBarEnabled = false;
		super.onCreate(savedInstanceState);
		
		// Read back as the LoginResult enum that callers store with putExtra, as
		// UPCEmbeddedBrowserActivity does.
		LoginResult result = (LoginResult) getIntent().getSerializableExtra("LOGIN_RESULT");

		noBackButton = getIntent().getBooleanExtra("NO_BACK_BTN", false); 
				
		// Outcomes without a case fall to default, and no content view is set here.
		switch (result)
		{
		case NO_TELEPHONY:
		{
			// Single-button dialog. The null second title hides the second button and the bottom
			// bar, and -1 keeps the layout's background with black text.
			showDialog(getString(StringIds.no_telephony_header), getString(StringIds.no_telephony_message),
					getString(StringIds.no_telephony_button), new NoTelephonyListener(this),
					-1, null, null, -1);
			break;
		}
		case MAX_NR_OF_CLIENTS_REACHED:
		{
			String header = getString(StringIds.max_clients_header);
			String msg = getString(StringIds.max_clients_message);
			String buttonTitle = getString(StringIds.button_primary);
			String secondButtonTitle = getString(StringIds.button_cancel);

			showDialog(header, msg, buttonTitle, new MaxClientsListener(this), -1, secondButtonTitle,
					new MaxClientsCancelListener(this), -1);
			break;
		}
		case TC_NO_MIGRATION:
		{
			// Only a migration_option equal to "2" shows the migration dialog. Any other value,
			// including "1", shows the fallback dialog with a help button.
			if(OPTION_TWO.equals(getString(StringIds.migration_option)))
			{
				String header = getString(StringIds.migration_header);
				String msg = getString(StringIds.migration_message);
				String buttonTitle = getString(StringIds.migration_button);
				String secondButtonTitle = getString(StringIds.migration_second_button);
				showDialog(header, msg, buttonTitle, new MigrationListener(
						this), -1, secondButtonTitle, new MigrationHelpListener(this), -1);
			}
			else
			{
				String header = getString(StringIds.no_migration_header);
				String msg = getString(StringIds.no_migration_message);
				String buttonTitle = getString(StringIds.button_primary);
				String secondButtonTitle = getString(StringIds.button_help);
				showDialog(header, msg, buttonTitle, new FallbackListener(
						this), -1, secondButtonTitle, new FallbackHelpListener(this), -1);
			}
			break;
		}
		case UPDATE_VERSION:
		{
			// Both update outcomes show the same update dialog.
			refreshStatusIcon();
			break;
		}
		case CRITICAL_UPDATE_VERSION:
		{
			refreshStatusIcon();
			break;
		}
		case DEVICE_DELETED:
		{
			// Marks the session as over, so back ends the process instead of returning to the
			// previous screen.
			sessionEnded = true;
			String header = getString(StringIds.device_deleted_header);
			String msg = getString(StringIds.device_deleted_message);
			String buttonTitle = getString(StringIds.device_deleted_button);
			String secondButtonTitle = getString(StringIds.device_deleted_second_button);
			showDialog(header, msg, buttonTitle, new DeviceDeletedListener(this), -1, secondButtonTitle,
					new DeviceDeletedHelpListener(this), -1);
			break;
		}
		case SERVICE_DEACTIVATED:
		{
			sessionEnded = true;

			String header = getString(StringIds.service_deactivated_header);
			String msg = getString(StringIds.service_deactivated_message);
			String buttonTitle = getString(StringIds.service_deactivated_button);
			String secondButtonTitle = getString(StringIds.service_deactivated_second_button);
			showDialog(header, msg, buttonTitle, new DeactivatedListener(this), -1, secondButtonTitle,
					new DeactivatedHelpListener(this), -1);
			break;
		}
		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean back = true;

		if (keyCode == 4) // Back
		{				
			if (noBackButton)
			{
				// Ends the app's own process rather than just leaving this screen.
				android.os.Process.killProcess(android.os.Process.myPid());
				
				return back;
			}

			if (sessionEnded)
			{
				android.os.Process.killProcess(android.os.Process.myPid());
				
				return back;
			}
		}
		
		// Keys other than back, and back when neither flag is set, get the base class handling.
		back = super.onKeyDown(keyCode, event);

		return back;
	}

	@Override
	public void onPause()
	{
		// With NO_BACK_BTN the app is closed as soon as this screen leaves the foreground.
		if (noBackButton)
			BasePicoStart.closeApp(true);

		super.onPause();
	}

	/**
	 * Builds the update dialog. The message goes through FeatureFlags.applyPlaceholders before
	 * display, and both buttons get explicit background drawables, so styleButton leaves their
	 * text color as it is.
	 */
	private void refreshStatusIcon()
	{
		String header = getString(StringIds.update_header);
		String msg = getString(StringIds.update_message);

		msg = FeatureFlags.applyPlaceholders(msg);

		String buttonTitle = getString(StringIds.update_button);
		String secondButtonTitle = getString(StringIds.update_second_button);
		showDialog(header, msg, buttonTitle, new UpdateOkListener(this), DrawableIds.button_primary_background, secondButtonTitle,
				new UpdateCancelListener(this), DrawableIds.button_secondary_background);
	}

	/**
	 * Only drawableId -1 changes anything, turning the text black. Any real drawable id keeps the
	 * button's existing text color, and the local color exists only to detect that case.
	 */
	private static void styleButton(Button button, int drawableId)
	{
		int textColor = Color.WHITE;

		switch (drawableId)
		{
		case -1:
		{
			textColor = Color.BLACK;
			break;
		}
		}

		if (textColor != Color.WHITE)
		{
			button.setTextColor(Color.BLACK);
		}
	}

	private void showDialog(String header, String desc, String buttonTitle, View.OnClickListener buttonListener,
			int buttonDrawable, String secondButtonTitle, View.OnClickListener secondButtonListener, int secondButtonDrawable)
	{
		// Sets the dialog layout anew on each call, so every view looked up below belongs to this
		// content view.
		setContentView(LayoutIds2.upc_dialog);

		setTitle(header);

		TextView tvHeader = (TextView) findViewById(ViewIds.dialog_header);

		WebView wvDesc = (WebView) findViewById(ViewIds.dialog_web_description);

		TextView tvDesc = (TextView) findViewById(ViewIds.dialog_description);
		tvDesc.setText(desc);

		// The description always goes to the plain TextView, and the WebView alternative is
		// hidden.
		tvDesc.setVisibility(View.VISIBLE);
		wvDesc.setVisibility(View.GONE);

		tvHeader.setText(header);

		Button btn1 = (Button) findViewById(ViewIds.dialog_first_button);

		if (buttonTitle != null)
		{
			styleButton(btn1, buttonDrawable);

			// -1 means no custom background, which keeps whatever the layout defines.
			if (buttonDrawable != -1)
			{
				btn1.setBackgroundResource(buttonDrawable);
			}

			btn1.setVisibility(View.VISIBLE);
			btn1.setText(buttonTitle);
			// The first listener is set as given, while the second one below is set only when it
			// is non-null.
			btn1.setOnClickListener(buttonListener);
		}
		else
		{
			btn1.setVisibility(View.GONE);
		}

		Button btn2 = (Button) findViewById(ViewIds.dialog_second_button);

		if (secondButtonTitle != null)
		{
			styleButton(btn2, secondButtonDrawable);

			if (secondButtonDrawable != -1)
			{
				btn2.setBackgroundResource(secondButtonDrawable);
			}

			btn2.setVisibility(View.VISIBLE);
			btn2.setText(secondButtonTitle);

			if (secondButtonListener != null)
			{
				btn2.setOnClickListener(secondButtonListener);
			}

		}
		else
		{
			btn2.setVisibility(View.GONE);
		}	

		Button cancelBtn = (Button) findViewById(ViewIds.dialog_cancel_button);
		// The layout's cancel button is hidden every time showDialog runs.
		cancelBtn.setVisibility(View.GONE);

		LinearLayout bottom = (LinearLayout) findViewById(ViewIds.dialog_bottom);

		// The bottom container appears only when both button titles are given. For example, the
		// no-telephony dialog passes a null second title, which hides it.
		if (buttonTitle != null && secondButtonTitle != null)
			bottom.setVisibility(View.VISIBLE);
		else
			bottom.setVisibility(View.GONE);
	}
}
