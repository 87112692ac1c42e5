package com.oblezo.android.pico;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.oblezo.android.engine.PhoneCommands;
import com.oblezo.android.engine.SipPhoneService;
import com.oblezo.android.infra.AppContext;
import com.oblezo.android.pico.login.LoginManager;
import com.oblezo.android.pico.model.DeviceCredentials;
import com.oblezo.android.pico.prefs.AppPrefs;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.log.ui.DialogHelper;
import com.oblezo.tls.TransportType;
import com.oblezo.ws.hostlynx.services.commons.cos.DistributionUserCOS.FieldVisibilityStatus;

/**
 * The device's SIP account: its user name, password and domain, each editable, read-only or hidden
 * as the account's first three field statuses say. Saving keeps the user name (the account is then
 * configured), sets the phone engine's account and registers it. While no account is configured,
 * as when the first registration opens this screen, leaving it offers to exit the app.
 */
public class AccountActivity extends BasePicoActivity {

    /** What a typed user name is stripped of (AccountTextWatcher). */
    final String[] prefixes = { "sip:", "sips:" };

    /** The phone engine's service, which an exit from here stops (ExitAppClickListener). */
    final PhoneService phoneService = new PhoneService();

    EditText usernameField;
    EditText passwordField;
    EditText domainField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.account_settings);
        DeviceCredentials credentials = LoginManager.getCredentials();
        usernameField = bindField(ViewIds.usernameInput,
                credentials != null ? credentials.getUsername() : Prefs.getString(PrefKey.SIP_USERNAME),
                credentials != null ? credentials.getFirstStatus() : FieldVisibilityStatus.READ_WRITE);
        passwordField = bindField(ViewIds.passwordInput, credentials != null ? credentials.getPassword() : null,
                credentials != null ? credentials.getSecondStatus() : FieldVisibilityStatus.READ_WRITE);
        domainField = bindField(ViewIds.domainInput, credentials != null ? credentials.getIncomingHost() : null,
                credentials != null ? credentials.getThirdStatus() : FieldVisibilityStatus.READ_WRITE);
        usernameField.addTextChangedListener(new AccountTextWatcher(this));
        findViewById(ViewIds.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private EditText bindField(int id, String value, FieldVisibilityStatus status) {
        EditText field = (EditText) findViewById(id);
        field.setText(value);
        field.setVisibility(status == FieldVisibilityStatus.READ_ONLY_HIDDEN ? View.GONE : View.VISIBLE);
        field.setEnabled(status == FieldVisibilityStatus.READ_WRITE);
        return field;
    }

    /** Keeps and registers the account; without a user name nothing is saved. */
    final void save() {
        String username = usernameField.getText().toString().trim();
        if (username.equals("")) {
            return;
        }
        Prefs.setString(PrefKey.SIP_USERNAME, username);
        DeviceCredentials credentials = LoginManager.getCredentials();
        LoginManager.configureAccount(domainField.getText().toString().trim(), username,
                passwordField.getText().toString(), credentials != null ? credentials.getTransport() : TransportType.UDP);
        PhoneCommands.loginDefault();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && !AppPrefs.isSipConfigured()) {
            DialogHelper.showDialog(this, getString(StringIds.accountExitTitle), getString(StringIds.accountExitMessage),
                    new ExitAppClickListener(this), getString(StringIds.dialogYes), null, getString(StringIds.dialogNo), -1);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** The service that the phone engine runs in. */
    static final class PhoneService {
        void shutdown() {
            AppContext.get().stopService(new Intent(AppContext.get(), SipPhoneService.class));
        }
    }
}
