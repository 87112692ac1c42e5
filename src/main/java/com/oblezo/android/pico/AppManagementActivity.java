package com.oblezo.android.pico;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Deactivates the operator's service for this customer, or uninstalls it, each after the user
 * confirms; the HostLynx service does the work (DeactivateServiceTask, UninstallServiceTask).
 */
public class AppManagementActivity extends BasePicoActivity {

    /** Confirmed, deactivates the service. */
    final DialogInterface.OnClickListener target = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            new DeactivateServiceTask(AppManagementActivity.this, (byte) 0).execute();
        }
    };

    /** Confirmed, uninstalls the service. */
    final DialogInterface.OnClickListener appInfo = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            new UninstallServiceTask(AppManagementActivity.this, (byte) 0).execute();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.app_management);
        findViewById(ViewIds.deactivateServiceButton).setOnClickListener(new AppManagementClickListener(this));
        findViewById(ViewIds.uninstallServiceButton).setOnClickListener(new AppManagementClickListener2(this));
    }

    /** Asks the user to confirm; confirming runs the listener. */
    final void showConfirmDialog(DialogInterface.OnClickListener listener, int title, int message, int positive,
            int negative) {
        new AlertDialog.Builder(this).setTitle(getString(title)).setMessage(getString(message))
                .setPositiveButton(getString(positive), listener).setNegativeButton(getString(negative), null).show();
    }

    /** The action is done: there is nothing left to deactivate or uninstall here. */
    final void resetUi() {
        findViewById(ViewIds.deactivateServiceButton).setEnabled(false);
        findViewById(ViewIds.uninstallServiceButton).setEnabled(false);
    }

    /** Tells the user that the action failed, with the service's failure code when there is one. */
    static void showFailure(AppManagementActivity activity, int errorCode, ErrorKind kind) {
        String message = activity.getString(kind == ErrorKind.DEACTIVATE ? StringIds.deactivateServiceFailed
                : StringIds.uninstallServiceFailed);
        if (errorCode > 0) {
            message += " (" + errorCode + ")";
        }
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }
}
