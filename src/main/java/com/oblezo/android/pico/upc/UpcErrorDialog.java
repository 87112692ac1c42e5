package com.oblezo.android.pico.upc;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows an error screen for login and connection failures.
 *
 * The icon, texts and one or two action buttons are chosen by the error type
 * passed in the intent.
 */
public class UpcErrorDialog extends Activity {

    /**
     * When {@code true} the hardware back button is suppressed for this dialog.
     */
    private boolean noBackButton;

    /**
     * Creates a UPC error dialog activity.
     */
    public UpcErrorDialog () {
        super();
    }

    /**
     * Fills the icon, the texts and the buttons.
     *
     * @param picId     background resource of the icon
     * @param titleId   title string of the error
     * @param summaryId message string of the error
     * @param button1Id label of the first button
     * @param listener1 Listener of the first button
     * @param button2Id label of the second button (optional)
     * @param listener2 Listener of the second button (optional); the second
     *                  button is hidden when it is {@code null}
     */
    private void setupButtons(
            int picId,
            int titleId,
            int summaryId,
            int button1Id,
            View.OnClickListener listener1,
            int button2Id,
            View.OnClickListener listener2)
   {
        Button button;

        button = (Button) findViewById(com.oblezo.android.pico.ViewIds.errorPositiveButton);
        button.setText(button1Id);
        button.setOnClickListener(listener1);

        button = (Button) findViewById(com.oblezo.android.pico.ViewIds.errorNegativeButton);
        // Only the listener decides whether the second button shows. Single-button cases pass
        // label 0, which is never set because the button is hidden.
        if(listener2 != null){
            button.setText(button2Id);
            button.setOnClickListener(listener2);
        }
        else{
            button.setVisibility(View.GONE);
        }

        ((ImageView) findViewById(com.oblezo.android.pico.ViewIds.errorIcon)).setBackgroundResource(picId);

        ((TextView) findViewById(com.oblezo.android.pico.ViewIds.errorTitle)).setText(titleId);
        ((TextView) findViewById(com.oblezo.android.pico.ViewIds.errorMessage)).setText(summaryId);
    }
    
    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    /** {@inheritDoc} */
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.oblezo.android.pico.LayoutIds2.errorDialog);

        // Defaults to false, so back works unless the intent asks otherwise.
        this.noBackButton = this.getIntent().getBooleanExtra("NO_BACK_BTN", false);

        LoginErrorType loginError =
                (LoginErrorType) this.getIntent().getSerializableExtra("POPUP_ERROR");

        // A missing POPUP_ERROR leaves the layout unfilled but keeps the screen open; only unknown
        // types finish.
        if (loginError == null) {
            return;
        }

        switch (loginError) {
            case WRONG_CREDENTIALS: {
                View.OnClickListener listener = new FinishErrorDialogSecondListener(this);
                setupButtons(com.oblezo.android.pico.DrawableIds.errorImage,
                        com.oblezo.android.pico.StringIds.wrongCredentialsTitle, com.oblezo.android.pico.StringIds.wrongCredentialsMessage,
                        com.oblezo.android.pico.StringIds.ok, listener, 0, null);
                
                break;
            }
    
            // The only type with two buttons: open browser and cancel.
            case CONNECTION_ERROR: {
                View.OnClickListener listener1 =
                        new com.oblezo.android.pico.upc.OpenBrowserClickListener(this);
                View.OnClickListener listener2 =
                        new com.oblezo.android.pico.upc.FinishErrorDialogListener(this); 
                setupButtons(com.oblezo.android.pico.DrawableIds.errorImage,
                        com.oblezo.android.pico.StringIds.connectionErrorTitle, com.oblezo.android.pico.StringIds.connectionErrorMessage,
                        com.oblezo.android.pico.StringIds.openBrowser,listener1, com.oblezo.android.pico.StringIds.cancel, listener2);
                
                break;
            }
            
            case NO_INTERNET: {
                View.OnClickListener listener = new FinishErrorDialogThirdListener(this);
                setupButtons(com.oblezo.android.pico.DrawableIds.errorImage,
                        com.oblezo.android.pico.StringIds.noInternetTitle, com.oblezo.android.pico.StringIds.noInternetMessage,
                        com.oblezo.android.pico.StringIds.ok, listener, 0, null);
                
                break;
            }
            
            case RELOGIN: {
                View.OnClickListener listener = new FinishErrorDialogAltListener(this);
                setupButtons(com.oblezo.android.pico.DrawableIds.errorImage,
                        com.oblezo.android.pico.StringIds.reloginTitle, com.oblezo.android.pico.StringIds.reloginMessage,
                        com.oblezo.android.pico.StringIds.ok, listener, 0, null);
                
                break;
            }
    
            // Any other error type closes the screen at once.
            default: {
                this.finish();
    
                break;
            }
        }

        return;
    }

    /**
     * {@inheritDoc}
     * Back button disabled, if object is set accordingly
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result = false;

        // Returning true consumes the back key, so the screen cannot be dismissed that way.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.noBackButton == true) {
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }
}
