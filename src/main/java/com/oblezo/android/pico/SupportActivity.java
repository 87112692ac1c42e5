/*
 * Collects a support request. The screen holds email and description inputs and a checkbox for
 * adding device details, and the submit listener receives these views along with the subject.
 * buildSupportInfo assembles a plain-text block with the platform, OS, app version, customer id,
 * device model, screen resolution and root status, and adds the login credentials when asked. A
 * string resource can fix the checkbox state and hide its row. The subject falls back to a
 * resource when no email_subject extra is given.
 */
package com.oblezo.android.pico;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblezo.android.infra.AppContext;
import com.oblezo.android.pico.login.LoginManager;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.android.pico.model.DeviceCredentials;
import com.oblezo.log.LogUtils;
import com.oblezo.log.device.DeviceInfo;
import com.oblezo.ws.settings.LoginSettings;

public class SupportActivity extends BasePicoActivity
{
  /**
   * Tag used when formatting the credentials throws.
   */
  static String logTag = "MVSupport";

  /**
   * Static bridge that lets the submit listener call the private builder.
   */
  static String buildSupportInfoFor(SupportActivity paramActivity, boolean paramBoolean, String paramString)
  {
    return paramActivity.buildSupportInfo(paramBoolean, paramString);
  }

  /**
   * paramString must not be null, because equals is called on it; an empty string leaves out the
   * contact line, and each field after it goes on its own line.
   */
  private String buildSupportInfo(boolean paramBoolean, String paramString)
  {
    StringBuilder localStringBuilder = new StringBuilder();
    if (!paramString.equals(""))
    {
      localStringBuilder.append("Email for Contact: ").append(paramString);
      localStringBuilder.append("\n");
    }
    String str1 = getString(StringIds.version_suffix);
    // A non-empty suffix is joined with a dot, so suffix "beta" on app version "3.1" is reported
    // as "3.1.beta".
    String str2 = (str1 != null) && (!str1.equals("")) ? "." + str1 : "";
    localStringBuilder.append("Platform: Android");
    localStringBuilder.append("\nOS: ").append(Build.VERSION.RELEASE);
    localStringBuilder.append("\nApplication Version: ").append(DeviceInfo.getAppVersion((Context)this) + str2);
    String str4 = Prefs.getString(PrefKey.UPC_CUSTOMER_ID);
    if (str4 != null)
      localStringBuilder.append("\nCustomer Id: ").append(str4);
    localStringBuilder.append("\nBrand: ").append(Build.BRAND);
    localStringBuilder.append("\nModel: ").append(Build.MODEL);
    localStringBuilder.append("\nDevice Resolution: ").append(DeviceInfo.getScreenResolution(this));
    localStringBuilder.append("\nrooted: ").append(DeviceInfo.isRooted());
    // The credentials are fetched even when they will not be included; they are only read when
    // paramBoolean is true.
    DeviceCredentials localDeviceCredentials = LoginManager.getCredentials();
    if (paramBoolean)
    {
      localStringBuilder.append("\n");
      localStringBuilder.append("\n");
      // If toString fails, including when the credentials are null, the failure is logged and the
      // report goes on without them.
      try
      {
        localStringBuilder.append(localDeviceCredentials.toString());
      }
      catch (Exception localException)
      {
        LogUtils.logDebug(logTag, "the sip Params are null");
      }
    }
    // The report always ends with two newlines, in every case.
    return localStringBuilder.append("\n").append("\n").toString();
  }

  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    String str1 = getIntent().getStringExtra("remote_email");
    if ((str1 == null) || (str1.equals("")))
    {
      LoginSettings.getInstance();
      if (LoginSettings.getSupportEmail() != null)
      {
        LoginSettings.getInstance();
        if (!LoginSettings.getSupportEmail().equals(""))
        {
          LoginSettings.getInstance();
          LoginSettings.getSupportEmail();
        }
        else
        {
          getString(StringIds.support_email_address);
        }
      }
      else
      {
        getString(StringIds.support_email_address);
      }
    }
    String str2 = getIntent().getStringExtra("email_subject");
    // A missing or empty subject extra falls back to the support_email_subject resource.
    if ((str2 == null) || (str2.equals("")))
      str2 = AppContext.get().getString(StringIds.support_email_subject);
    setContentView(LayoutIds2.support);
    TextView localTextView = (TextView)findViewById(ViewIds.support_header);
    // Placeholders in the header's layout text are filled in before it is shown.
    localTextView.setText(FeatureFlags.applyPlaceholders(localTextView.getText().toString()));
    Button localButton = (Button)findViewById(ViewIds.support_submit_button);
    EditText localEditText1 = (EditText)findViewById(ViewIds.support_email_input);
    EditText localEditText2 = (EditText)findViewById(ViewIds.support_description_input);
    CheckBox localCheckBox = (CheckBox)findViewById(ViewIds.support_include_details_checkbox);
    LinearLayout localLinearLayout = (LinearLayout)findViewById(ViewIds.support_include_details_layout);
    String str3 = getString(StringIds.support_include_details_mode);
    // Mode "1" forces details on and mode "2" forces them off, and both hide the checkbox row; any
    // other value leaves the choice to the user.
    if ("1".equals(str3))
    {
      localCheckBox.setChecked(true);
      localLinearLayout.setVisibility(4);
    }
    else if ("2".equals(str3))
    {
      localCheckBox.setChecked(false);
      localLinearLayout.setVisibility(4);
    }
    // The listener receives the subject resolved above together with the two inputs and the
    // checkbox.
    localButton.setOnClickListener(new SupportSubmitClickListener(this, localEditText1, localEditText2, localCheckBox, str2));
    displayInformationBar();
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent)
  {
    // Key code 4 finishes the activity, and the default handling still runs afterwards.
    if (paramInt == 4)
      finish();
    return super.onKeyDown(paramInt, paramKeyEvent);
  }
}
