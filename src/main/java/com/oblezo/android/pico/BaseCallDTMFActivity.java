/*
 * Switches a call screen between its call controls and a DTMF keypad, and turns each keypad press
 * into a tone and a DTMF code. showDtmfMode hides the controls, shows the keypad panel and binds
 * its twelve buttons to one shared click listener, and hideDtmfMode swaps the two panels back.
 * appendDtmfDigit writes the digit into the shared dtmfText field at the cursor, plays the tone,
 * then sends the code to each dialog in a conference or to the active dialog otherwise. dtmfPanel
 * and callControlsPanel are not assigned in this class, so they must be set before either mode
 * method runs.
 */
package com.oblezo.android.pico;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.oblezo.android.engine.PhoneCommands;
import com.oblezo.log.GeneralUtils;
import com.oblezo.log.LogUtils;

import java.util.List;

public class BaseCallDTMFActivity extends BasePicoActivity {
    protected View dtmfPanel;
    protected View callControlsPanel;
    protected boolean dtmfMode = false;
    protected EditText dtmfText;
    protected ImageButton keypadButton1;
    protected ImageButton keypadButton2;
    protected ImageButton keypadButton3;
    protected ImageButton keypadButton4;
    protected ImageButton keypadButton5;
    protected ImageButton keypadButton6;
    protected ImageButton keypadButton7;
    protected ImageButton keypadButton8;
    protected ImageButton keypadButton9;
    protected ImageButton extraButtonOne;
    protected ImageButton extraButtonTwo;
    protected ImageButton extraButtonThree;
    protected boolean dialpadEnabled = true;
    private final String buttonIdPrefix = "dialpad_button_"; 
    /**
     * One listener instance serves all nine digit buttons and the three extra buttons.
     */
    View.OnClickListener keypadClickListener = new DialPadKeyListener(this);

    /**
     * Looks up the button by view id, attaches the shared keypad listener and returns the button;
     * the id must exist in the current layout, or the setOnClickListener call fails on null.
     */
    private ImageButton swipePage(int i){
    	ImageButton buttonView = (ImageButton) findViewById(i);
    	buttonView.setOnClickListener(keypadClickListener);
    	return buttonView;
    }

    // Inserts the digit at the cursor, plays its tone and sends the DTMF code to the active call or calls.
    static void appendDtmfDigit(BaseCallDTMFActivity activity, String digit, int toneId, int dtmfCode) {
        Editable editableText = activity.dtmfText.getEditableText();
        int selectionStart = activity.dtmfText.getSelectionStart();
        int selectionEnd = activity.dtmfText.getSelectionEnd();
        // Defaults to the end of the text, which is used when there is no cursor and selectionEnd
        // is -1.
        int insertAt = editableText.length();
        // A non-empty selection blocks the insert, but the tone and DTMF code below are still
        // sent.
        if (selectionStart != selectionEnd) {
            LogUtils.logDebug("BaseCallDTMFActivity",
                    "append error, something selected " + selectionStart + ".." + selectionEnd);
        } else {
            if (selectionEnd != -1) {
                insertAt = selectionEnd;
            }
            // A failure from the edit is only logged, so the tone and code still go out.
            try {
                LogUtils.logDebug("BaseCallDTMFActivity", "replace ix=" + insertAt);
                editableText.replace(insertAt, insertAt, digit);
            } catch (Throwable e) {
                LogUtils.logErrorException("BaseCallDTMFActivity", "append error", e);
            }
        }
        GeneralUtils.playTone(toneId);
        // In a conference the same code is sent once for each dialog id returned.
        if (PhoneCommands.hasConference()) {
            for (String callId : (List<String>) PhoneCommands.getDialogIds()) {
                PhoneCommands.sendDtmf(callId, dtmfCode);
            }
        } else {
            PhoneCommands.sendDtmf(PhoneCommands.getActiveDialogId(), dtmfCode);
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.logInfo("BaseCallDTMFActivity", "onCreate");
    }

    protected final void showDtmfMode() {
        dtmfMode = true;
        callControlsPanel.setVisibility(View.GONE);
        LinearLayout contactChooserLayout = (LinearLayout)findViewById(ViewIds.call_options_layout);
        if (contactChooserLayout != null) {
            contactChooserLayout.setVisibility(View.GONE);
        }

        dtmfPanel.setVisibility(View.VISIBLE);
        // The field is looked up again each time the keypad opens, and it is disabled so the user
        // can't edit it directly.
        dtmfText = (EditText) findViewById(ViewIds.dtmf_text);
        dtmfText.setVisibility(View.VISIBLE);
        dtmfText.setEnabled(false); 
        keypadButton1 = swipePage(ViewIds.dtmf_button_1);

        keypadButton2 = swipePage(ViewIds.dtmf_button_2);
        
        keypadButton3 = swipePage(ViewIds.dtmf_button_3);
        keypadButton4 = swipePage(ViewIds.dtmf_button_4);
        keypadButton5 = swipePage(ViewIds.dtmf_button_5);
        keypadButton6 = swipePage(ViewIds.dtmf_button_6);
        keypadButton7 = swipePage(ViewIds.dtmf_button_7);
        keypadButton8 = swipePage(ViewIds.dtmf_button_8);
        keypadButton9= swipePage(ViewIds.dtmf_button_9);

        // The three extra buttons share the digit buttons' listener.
        extraButtonOne = (ImageButton) findViewById(ViewIds.dtmf_extra_button_1);
        extraButtonOne.setOnClickListener(keypadClickListener );
        extraButtonTwo = (ImageButton) findViewById(ViewIds.dtmf_extra_button_2);
        extraButtonTwo.setOnClickListener(keypadClickListener );
        extraButtonThree = (ImageButton) findViewById(ViewIds.dtmf_extra_button_3);
        extraButtonThree.setOnClickListener(keypadClickListener );
    }

    /**
     * Only the flag and the two panels change here; the call options layout hidden by showDtmfMode
     * keeps whatever visibility it has.
     */
    protected final void hideDtmfMode() {
        dtmfMode = false;
        callControlsPanel.setVisibility(View.VISIBLE);
        dtmfPanel.setVisibility(View.GONE);
    }
}
