package com.oblezo.android.pico.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.oblezo.android.engine.PhoneCommands;
import com.oblezo.android.pico.AccountActivity;
import com.oblezo.android.pico.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.hostlynx.HostLynxServer;

/**
 * The account screen of a remembered user who is registered with kamailio as dave: another account
 * (carol) typed in with its password registers, with a wrong one it stays unregistered.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreenTest {

    @Test
    public void theAccountScreenRegistersWithTheRightPasswordOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostLynxServer server = new HostLynxServer(8580, "127.0.0.1:5160");
        server.addCustomer("dave", "dave-pw", "dave-secret");
        server.start();
        try {
            Screens.startRegistered(app);
            for (String password : new String[] {"wrong", "carol-secret"}) {
                Activity account = Screens.open(new Intent(app, AccountActivity.class));
                // the domain field shows the login's incoming host with its port
                assertEquals("127.0.0.1:5160", ((EditText) account.findViewById(ViewIds.domainInput)).getText().toString());
                ((EditText) account.findViewById(ViewIds.usernameInput)).setText("carol");
                ((EditText) account.findViewById(ViewIds.passwordInput)).setText(password);
                account.findViewById(ViewIds.saveButton).performClick();
                assertTrue(account.isFinishing());
                // kamailio's answer: the wrong password ends dave's registration and makes none
                boolean right = password.equals("carol-secret");
                assertTrue(password, Screens.await(() -> PhoneCommands.isLoggedIn() == right));
            }
            assertEquals("carol", PhoneCommands.getAccount().getUserName());
        } finally {
            server.stop();
        }
    }
}
