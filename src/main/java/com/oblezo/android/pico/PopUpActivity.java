/*
 * Shows one of several popups, chosen by the DialogId passed as the "popup_option" extra. onCreate
 * either shows a MAC address toast and updates the progress notification, or calls showDialog(0).
 * onCreateDialog then builds the dialog from the stored popupOption. Incoming SIP call dialogs
 * come from createDialog and the rest from AlertDialog.Builder, and each button or cancel action
 * goes to its own listener class holding this activity.
 */
package com.oblezo.android.pico;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.oblezo.android.notifications.NotificationUtils;
import com.oblezo.log.LogUtils;

public class PopUpActivity extends Activity
{
    /**
     * Set only for DIALOG_ASK_GSM_OR_VOIP, where it becomes that dialog's title.
     */
    String phoneNumber;
    /**
     * Read in onCreate and read again by onCreateDialog, so it must be set before showDialog runs.
     */
    private DialogId popupOption;

    /**
     * flag selects the success or failure text. The activity finishes right after the toast is
     * shown, so no dialog follows.
     */
    private void showMacAddressMessage(boolean flag)
    {
        LogUtils.logDebug("BBB", "Showing createMacAddressMessage");
        String s;
        Toast toast;
        if(flag)
            s = getString(ResIds.mac_address_ok);
        else
            s = getString(ResIds.mac_address_failed);
        toast = Toast.makeText(this, s, 1);
        toast.show();
        finish();
    }

    /**
     * flag true builds the video-call variant. The accept, reject and accept-with-video buttons
     * each get a listener holding both this activity and the dialog.
     */
    private Dialog createDialog(boolean flag)
    {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        View view = ((LayoutInflater)getSystemService("layout_inflater")).inflate(LayoutRes.remote_sip_message, null);
        builder.setView(view);
        AlertDialog alertdialog = builder.create();
        ((Button)view.findViewById(IdRes.accept_button)).setOnClickListener(new AcceptClickListener(this, alertdialog));
        ((Button)view.findViewById(IdRes.reject_button)).setOnClickListener(new RejectClickListener(this, alertdialog));
        Button button = (Button)view.findViewById(IdRes.accept_video_button);
        // the video button is only shown for video calls
        if(!flag)
            button.setVisibility(4);
        button.setOnClickListener(new AcceptWithVideoClickListener(this, alertdialog));
        return alertdialog;
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        try
        {
            // If the extra is missing, switching on the null value throws, and the catch below
            // only prints it.
            popupOption = (DialogId)getIntent().getSerializableExtra("popup_option");
            switch (popupOption)
            {
                default:
                    showDialog(0);
                    break;

                case MAC_ADDRESS_OK:
                    showMacAddressMessage(true);
                    NotificationUtils.getInstance();
                    NotificationUtils.showUpdateProgressNotification(true);
                    break;

                case MAC_ADDRESS_FAILED:
                    showMacAddressMessage(false);
                    NotificationUtils.getInstance();
                    NotificationUtils.showUpdateProgressNotification(false);
                    break;

                case DIALOG_ASK_GSM_OR_VOIP:
                    // The number is read before showDialog because onCreateDialog uses it as the
                    // dialog title.
                    phoneNumber = getIntent().getStringExtra("phone_number");
                    showDialog(0);
                    break;
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    @Override
    protected Dialog onCreateDialog(int i)
    {
        Dialog dialog;
        // The dialog id argument is ignored and the choice rests on popupOption alone; options
        // with no case here give a null dialog.
        switch (popupOption)
        {
            default:
                dialog = null;
                break;

            case REMOTE_SIP_MESSAGE_INCOMING_CALL:
                dialog = createDialog(false);
                break;

            case REMOTE_SIP_MESSAGE_INCOMING_CALL_WITH_VIDEO:
                dialog = createDialog(true);
                break;

            case DIALOG_LANGUAGE_CHANGE:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(ResIds.language_change_title);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setMessage(ResIds.language_change_message);
                builder.setPositiveButton(ResIds.ok, new PopUpOkFinisher(this));
                dialog = builder.create();
                break;

            case DIALOG_ASK_CALL_WITH_GSM:
                dialog = new AlertDialog.Builder(this).setTitle(ResIds.popup_title).setMessage(ResIds.call_with_gsm_message).
                        setPositiveButton(ResIds.ok, new GsmCallClickListener(this)).setOnCancelListener(new PopUpCancelCloser(this)).create();
                break;

            case DIALOG_APP_CLOSED:
                dialog = new AlertDialog.Builder(this).setTitle(ResIds.popup_title).setMessage(ResIds.app_closed_message).setPositiveButton(ResIds.ok, new PicoStartResetClickListener(this)).setOnCancelListener(new PopUpCancelFinisher(this)).create();
                break;

            case DIALOG_ASK_GSM_OR_VOIP:
                // Tapping an entry from the call options array goes to CallOrDialerChoiceListener,
                // and cancelling goes to PopUpCancelDismisser.
                dialog = new android.app.AlertDialog.Builder(this).setTitle(phoneNumber).setItems(ArrayResources.call_options, new CallOrDialerChoiceListener(this)).setOnCancelListener(new PopUpCancelDismisser(this)).create();
                break;
        }
        return dialog;
    }

}
