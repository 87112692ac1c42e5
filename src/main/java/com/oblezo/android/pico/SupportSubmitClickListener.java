/*
 * Checks the support form, sends its contents through LogEmailer and closes the screen. The first
 * field must be empty or hold an e-mail address, and the body needs at least five characters. If
 * either check fails, an error text is shown and the screen stays open.
 */
package com.oblezo.android.pico;

import android.util.Patterns;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;

import com.oblezo.android.pico.policy.LogEmailer;
import com.oblezo.log.ui.DialogHelper;
import com.oblezo.ws.settings.LoginSettings;

final class SupportSubmitClickListener implements View.OnClickListener {

    final SupportActivity activity;
    final EditText subjectInput;
    final EditText bodyInput;
    final Checkable checkbox;
    final String sender;

    SupportSubmitClickListener(SupportActivity activity_, EditText subjectInput_, EditText bodyInput_, Checkable checkbox_, String sender_) {
        activity = activity_;
        subjectInput = subjectInput_;
        bodyInput = bodyInput_;
        checkbox = checkbox_;
        sender = sender_;
    }

    @Override
    public void onClick(final View v) {
        final String subject = subjectInput.getText().toString();
        
        // An empty field passes this check even though it does not match the address pattern.
        if (!Patterns.EMAIL_ADDRESS.matcher(subject).matches() && !subject.equals("")) {
        	DialogHelper.show(activity, activity.getString(StringIds.fE));
        }
        else if (bodyInput.getText().toString().length() < 5) {
        	DialogHelper.show(activity, activity.getString(StringIds.kg));
        }
        else {
	        // The message is the support info built from the checkbox state and the first field,
	        // followed by the body text.
	        String msg = SupportActivity.buildSupportInfoFor(activity, checkbox.isChecked(), subjectInput.getText().toString());
	        msg += bodyInput.getText().toString();
	
	        String recipient = LoginSettings.getInstance().getSupportEmail();
	        // When the settings hold no support address, or an empty one, the address from string
	        // resources is used.
	        if (recipient == null || recipient.equals("")) {
	        	recipient = activity.getString(StringIds.kc);
	        }
	
	        LogEmailer.getInstance().sendLogEmail(recipient, msg, sender);
	        activity.finish();
        }
    }
}
