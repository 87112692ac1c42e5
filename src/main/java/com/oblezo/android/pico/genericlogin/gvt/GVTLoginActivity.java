package com.oblezo.android.pico.genericlogin.gvt;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.oblezo.android.pico.LayoutIds2;
import com.oblezo.android.pico.ViewIds;
import com.oblezo.android.pico.adapter.PhoneListAdapter;
import com.oblezo.android.pico.data.PhoneNumberItem;
import com.oblezo.android.pico.login.BaseCmmsLoginActivity;
import com.oblezo.android.pico.login.LoginStatus;
import com.oblezo.android.pico.util.KeyboardUtils;

import java.util.List;

/**
 * The screen of the GVT login flow: the user's e-mail and phone, then the phone number to log in
 * with. When the flow ends it opens the app.
 */
public class GVTLoginActivity extends BaseCmmsLoginActivity implements GVTLoginFlow.LoginFlowListener {

    /** The row chosen in the phone list. */
    PhoneNumberItem selectedPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.gvt_login);
        showCmmsDialog(this, false);
        GVTLoginFlow.getInstance().start(this);
    }

    /** Leaves the current step: the keyboard goes, the progress shows until the next step. */
    final void prepareNextStep() {
        KeyboardUtils.hideKeyboard(this);
        showProgress();
    }

    final void showUserData() {
        hideProgress();
        findViewById(ViewIds.gvt_user_data).setVisibility(View.VISIBLE);
        findViewById(ViewIds.gvt_phones).setVisibility(View.GONE);
        findViewById(ViewIds.gvt_user_data_submit).setOnClickListener(new LoginSubmitClickListener(this,
                (EditText) findViewById(ViewIds.gvt_email), (EditText) findViewById(ViewIds.gvt_phone)));
    }

    final void showPhones(List<PhoneNumberItem> phones) {
        hideProgress();
        selectedPhone = null;
        findViewById(ViewIds.gvt_user_data).setVisibility(View.GONE);
        findViewById(ViewIds.gvt_phones).setVisibility(View.VISIBLE);
        ListView list = (ListView) findViewById(ViewIds.gvt_phone_list);
        PhoneListAdapter adapter = new PhoneListAdapter(this, phones);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new PhoneListItemClickListener(this, adapter));
        findViewById(ViewIds.gvt_phone_submit).setOnClickListener(new SubmitPhoneClickListener(this));
    }

    @Override
    public final void onLoginFinished(int status) {
        if (status == LoginStatus.SUCCESS) {
            clearStatusIcon();
        }
    }
}
