/*
 * Shows the about screen: a version label, an optional underlined web link and a logo that acts as
 * a hidden switch. The first logo tap starts a worker thread that runs AboutDelayRunnable. While
 * threadStarted is true, further taps raise clickCount. Once the count passes four, the worker is
 * interrupted and clearStatusIcon forces the version suffix into the label through the handler.
 * resetClickCount sets the count back to zero.
 */
package com.oblezo.android.pico;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

public class UPCAboutContentActivity extends BasePicoActivity
{
  /**
   * Counts only taps made after the worker has started; the tap that starts it is not counted, so
   * the fifth tap after it triggers the reveal.
   */
  int clickCount = 0;
  boolean suffixForced = false;
  /**
   * Set to true just before the worker starts, and set back to false here only if creating or
   * starting the thread throws.
   */
  volatile Boolean threadStarted = Boolean.valueOf(false);
  Thread worker = null;

  // The first tap starts the reset thread; further taps while it runs are counted
  // and enough of them reveal the version suffix.
  static void handleLogoClick(UPCAboutContentActivity paramActivity)
  {
    synchronized (paramActivity.threadStarted)
    {
      if (paramActivity.threadStarted.booleanValue())
      {
        paramActivity.clickCount += 1;
        if ((paramActivity.clickCount > 4) && (paramActivity.worker != null))
        {
          paramActivity.worker.interrupt();
          paramActivity.clearStatusIcon();
        }
      }
      else
      {
        try
        {
          paramActivity.worker = new Thread(new AboutDelayRunnable(paramActivity));
          paramActivity.threadStarted = Boolean.valueOf(true);
          paramActivity.worker.start();
        }
        catch (Throwable localThrowable)
        {
          paramActivity.threadStarted = Boolean.valueOf(false);
        }
      }
    }
  }

  /**
   * Always returns 0, the new count.
   */
  static int resetClickCount(UPCAboutContentActivity paramActivity)
  {
    paramActivity.clickCount = 0;
    return 0;
  }

  final void clearStatusIcon()
  {
    // The flag is set before the label update is posted, so refreshStatusIcon adds the suffix
    // whatever the show_version_suffix resource says.
    this.suffixForced = true;
    this.handler.post(new VersionLabelUpdater(this));
  }

  final void refreshStatusIcon()
  {
    TextView localTextView = (TextView)findViewById(ViewIds.version_text);
    String str1 = "";
    // For example, with suffix "beta" the label becomes "<app name> v${V}.beta"; a null or empty
    // suffix adds nothing.
    if ((this.suffixForced) || (FeatureFlags.isResourceTrue(StringIds.show_version_suffix)))
    {
      String str5 = getString(StringIds.version_suffix);
      str1 = "";
      if (str5 != null)
      {
        boolean bool = str5.equals("");
        str1 = "";
        if (!bool)
          str1 = "." + str5;
      }
    }
    // The ${V} token is left in the text for applyPlaceholders to fill in.
    String str2 = getString(StringIds.app_name) + " v${V}" + str1;
    // When hide_app_name is set, the name is left out of the label and its separate view is hidden
    // as well.
    if (FeatureFlags.isResourceTrue(StringIds.hide_app_name))
    {
      str2 = " v${V}" + str1;
      ((TextView)findViewById(ViewIds.app_name_text)).setVisibility(8);
    }
    String str3 = FeatureFlags.applyPlaceholders(str2);
    localTextView.setText(str3);
  }

  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(LayoutIds2.upc_about);
    refreshStatusIcon();
    TextView localTextView = (TextView)findViewById(ViewIds.link_text);
    String str1 = getString(StringIds.about_link);
    // Only http or https links are underlined and made clickable; any other value leaves the view
    // with its layout text.
    if ((str1.startsWith("http://")) || (str1.startsWith("https://")))
    {
      SpannableString localSpannableString = new SpannableString(str1);
      int j = localSpannableString.length();
      localSpannableString.setSpan(new UnderlineSpan(), 0, j, 0);
      localTextView.setText(localSpannableString);
      localTextView.setOnClickListener(new LinkClickListener(this));
    }
    ((ImageView)findViewById(ViewIds.logo_image)).setOnClickListener(new AboutClickListener(this));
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
