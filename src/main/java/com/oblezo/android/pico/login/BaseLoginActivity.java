/*
 * Base activity for the login screens: it owns a single non-cancelable progress dialog shown and
 * hidden by showProgress and hideProgress, and builds a web page screen with up to three optional
 * buttons. showWebPage replaces the content view with the web login layout and looks up all its
 * views from that layout. Across the buttons, a background value of -1 stands for the layout's own
 * background, and styleButton sets the text colour to match.
 */
package com.oblezo.android.pico.login;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblezo.android.pico.BasePicoActivity;
import com.oblezo.android.pico.ColorIds;
import com.oblezo.android.pico.LayoutIds;
import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.ViewIds;

public class BaseLoginActivity extends BasePicoActivity {
  /**
   * Null whenever no progress dialog is showing; showProgress creates one only when this is null
   * and hideProgress resets it, so repeated calls never stack dialogs.
   */
  private ProgressDialog progressDialog; 
  boolean loginInProgress  = false;
  
  /**
   * Black text for the default background, white text for a custom one.
   */
  protected void styleButton(Button button, int color) {
    // Example: -1 gives black text, while any other value, such as a drawable id, gives white.
    int btnColor = Color.WHITE;
    switch (color) {
      case -1:
        btnColor = Color.BLACK;
        break;
      default:
        btnColor = Color.WHITE;
        break;
      
    }
    button.setTextColor(btnColor);
  }
  
  /**
   * Shows a web page with up to three buttons below it.
   */
  public final void showWebPage(String url, 
              String leftBtnDispText, View.OnClickListener leftBtnClickListener, int leftBtnBackground,
              String middleBtnDispText, View.OnClickListener midddleBtnClickListener, int middleBtnBackground,
              String rightBtnDispText, View.OnClickListener rightBtnClickListener, int rightBtnBackground,
              final WebCancelListener onCancelListener, WebFinishedListener finishedListener, boolean isScriptEnabled) {
    // Every view below is looked up in this layout, so it must be set first.
    setContentView(LayoutIds.webLogin);
    View viewNotif = findViewById(ViewIds.notificationArea);
    
    viewNotif.setVisibility(View.GONE);
    setTitle(null);
    
    TextView txtTitle = (TextView) findViewById(ViewIds.webTitle); 
    
    final WebView webView = (WebView) findViewById(ViewIds.webView);
    // JavaScript is only switched on when asked and never switched off here, so otherwise the
    // WebView default applies.
    if (isScriptEnabled)
      webView.getSettings().setJavaScriptEnabled(true);
    webView.requestFocus(View.FOCUS_DOWN);
    final TextView txtError = (TextView) findViewById(ViewIds.webError);
    
    webView.loadUrl(url);
    // This page dialog is separate from the progressDialog field, so hideProgress does not close
    // it; the key listener and the web client receive it instead.
    final ProgressDialog progressBar = new ProgressDialog(this);
    progressBar.setMessage(getString(StringIds.progressMessage));
    progressBar.setTitle(getString(StringIds.progressTitle));
    progressBar.setOnKeyListener(new ProgressKeyListener(this, progressBar));
    
    // Cancelling the page dialog is passed on through onCancelListener.
    progressBar.setOnCancelListener(new ProgressCancelListener(this, onCancelListener));
    progressBar.show();
    webView.setWebViewClient(new LoginWebViewClient(this, finishedListener, progressBar, webView));
    
    webView.setVisibility(View.VISIBLE);
    txtError.setVisibility(View.GONE);
    txtTitle.setText(null);
    
    Button leftBtn = (Button) findViewById(ViewIds.leftButton);
    // A null or empty text hides the button; otherwise -1 keeps the layout background and any
    // other value is set as the background resource.
    if (leftBtnDispText != null && !leftBtnDispText.equals("")) {
      styleButton(leftBtn, leftBtnBackground);
      
      if (leftBtnBackground != -1) {
        leftBtn.setBackgroundResource(leftBtnBackground);
      }
      leftBtn.setVisibility(View.VISIBLE);
      leftBtn.setText(leftBtnDispText);
      if (leftBtnClickListener != null)
        leftBtn.setOnClickListener(leftBtnClickListener);
    } else {
      leftBtn.setVisibility(View.GONE);
    }
    
    Button middleBtn = (Button) findViewById(ViewIds.middleButton);
    if (middleBtnDispText != null && !middleBtnDispText.equals("")) {
      styleButton(middleBtn, middleBtnBackground);
      
      if (middleBtnBackground != -1) {
        middleBtn.setBackgroundResource(middleBtnBackground);
      }
      middleBtn.setVisibility(View.VISIBLE);
      middleBtn.setText(middleBtnDispText);
      if (midddleBtnClickListener != null)
        middleBtn.setOnClickListener(midddleBtnClickListener);
    } else {
      middleBtn.setVisibility(View.GONE);
    }
    
    Button rightBtn = (Button) findViewById(ViewIds.rightButton);
    if (rightBtnDispText != null && !rightBtnDispText.equals("")) {
      if (rightBtnBackground != -1) {
        // Unlike the other two buttons, a right button on the default background takes its text
        // colour from a colour string resource; Color.parseColor throws IllegalArgumentException
        // if that string is not a valid colour.
        styleButton(rightBtn, rightBtnBackground);
      } else {      
        rightBtn.setTextColor(Color.parseColor(getString(ColorIds.rightButtonText)));
      }
      
      if (rightBtnBackground != -1) {
        rightBtn.setBackgroundResource(rightBtnBackground);
      }
      rightBtn.setVisibility(View.VISIBLE);
      rightBtn.setText(rightBtnDispText);
      if (rightBtnClickListener != null)
        rightBtn.setOnClickListener(rightBtnClickListener);
    } else {
      rightBtn.setVisibility(View.GONE);
    }
    
    LinearLayout glAction = (LinearLayout) findViewById(ViewIds.actionButtons);
    // Only non-null checks apply here, so an empty button text still shows the action area
    // even though that button is hidden.
    if (leftBtnDispText != null || middleBtnDispText != null || rightBtnDispText != null) {
      glAction.setVisibility(View.VISIBLE);
    } else {
      glAction.setVisibility(View.GONE);
    }
    
    // without left and right buttons, inset the web area
    if (leftBtnDispText == null && rightBtnDispText == null) {
      LinearLayout glWeb1 = (LinearLayout) findViewById(ViewIds.webContainer);
      LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) glWeb1.getLayoutParams();      
      // setMargins takes pixels, so the 150 side margins do not scale with screen density.
      lp1.setMargins(150, 5, 150, 10);
      glWeb1.setLayoutParams(lp1);
    }
    
  }

  @Override
  public void showProgress() {
    // Non-cancelable, so only hideProgress closes it.
    if (progressDialog == null) {      
      progressDialog = new ProgressDialog(this);
      progressDialog.setMessage(getResources().getString(StringIds.progressMessage));
      progressDialog.setTitle(getResources().getString(StringIds.progressTitle));
      progressDialog.setCancelable(false);
      progressDialog.show();
    }
  }

  @Override
  public void hideProgress() {
    if (progressDialog != null){ 
      // Resetting to null lets the next showProgress build a fresh dialog.
      progressDialog.cancel();
      progressDialog = null;
    }
  }

}
