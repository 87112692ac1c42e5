package com.oblezo.android.pico.genericlogin.gvt;

import android.app.AlertDialog;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.data.PhoneNumberItem;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;

import java.util.ArrayList;
import java.util.List;

/**
 * The GVT login, step by step on the GVT login screen: the user's e-mail and phone, the phone
 * number to log in with, then the login of the device's account at the CMMS server. A dialog that
 * interrupts a step resumes it. A customer already activated may go on at once.
 */
public final class GVTLoginFlow {

    /** Told when the flow ends; the status is LoginStatus.SUCCESS. */
    public interface LoginFlowListener {
        void onLoginFinished(int status);
    }

    static final int USER_DATA = 0;
    static final int PHONE_SELECTION = 1;
    static final int LOGIN = 2;

    private static GVTLoginFlow instance;
    private LoginFlowListener listener;
    GVTLoginActivity activity;
    int step;

    private GVTLoginFlow() {
    }

    public static synchronized GVTLoginFlow getInstance() {
        if (instance == null) {
            instance = new GVTLoginFlow();
        }
        return instance;
    }

    public LoginFlowListener getListener() {
        return listener;
    }

    /** Starts on the given screen, which is also told the outcome. */
    void start(GVTLoginActivity loginActivity) {
        activity = loginActivity;
        listener = loginActivity;
        step = USER_DATA;
        if (Prefs.getString(PrefKey.UPC_CUSTOMER_ID) != null) {
            new AlertDialog.Builder(activity).setMessage(activity.getString(StringIds.gvt_customer_message))
                    .setPositiveButton(android.R.string.ok, new CustomerIdConfirmClickListener())
                    .setNegativeButton(android.R.string.cancel, new SkipStartClickListener()).setCancelable(false).show();
        } else {
            resume();
        }
    }

    /** Shows the current step again, or runs it again. */
    public void resume() {
        switch (step) {
        case USER_DATA:
            activity.showUserData();
            break;
        case PHONE_SELECTION:
            activity.showPhones(phones());
            break;
        default:
            new GVTLoginTask(this).execute();
            break;
        }
    }

    public void onUserDataEntered() {
        step = PHONE_SELECTION;
        resume();
    }

    public void onPhoneNumberSelected() {
        step = LOGIN;
        resume();
    }

    /** The number the user typed and the SIM's own number, where there is one. */
    private List<PhoneNumberItem> phones() {
        List<PhoneNumberItem> phones = new ArrayList<PhoneNumberItem>();
        phones.add(new PhoneNumberItem(Prefs.getString(PrefKey.GVT_USER_DATA_PHONENUMBER)));
        String line = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
        if (line != null && !line.equals("")) {
            phones.add(new PhoneNumberItem(line));
        }
        return phones;
    }
}
