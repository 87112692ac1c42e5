/*
 * Drives the settings screen's rows against local test servers. The balance and update tests build
 * the screen through cmmsSettings, which signs a number up and logs it in at a CMMS server. The
 * invitation and billing tests build the screen with no server. The last two go through
 * storedSession, which starts a HostLynx server with the given flags and login attributes and
 * reaches the main tab screen, from which Screens.openTab opens the Settings tab. Any server a
 * test starts sits in a field that stopServers shuts down afterwards.
 */
package com.oblezo.android.pico.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlator.android.cmms.CmmsApi;
import com.oblezo.android.infra.VariantFlags;
import com.oblezo.android.infra.contacts.TestContactsProvider;
import com.oblezo.android.pico.ResIds;
import com.oblezo.android.pico.SettingsActivity;
import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.ViewIds;
import com.oblezo.android.pico.events.EventBus;
import com.oblezo.android.pico.login.LoginManager;
import com.oblezo.android.pico.login.NetworkSelection;
import com.oblezo.android.pico.prefs.AppPrefs;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;

import java.nio.file.Files;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubs.cmms.CmmsServer;
import stubs.hostlynx.HostLynxServer;

/**
 * The settings screen's rows: balance, update check and invitation with a user signed up at the CMMS
 * stand-in; from a stored-session start, the rows of the login's video and STUN settings, the
 * connection switch, and the reactivation that the exit options offer.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The shadowOf calls below grant permissions on it, set the device id through it, and read the
     * mail intent it started.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by cmmsSettings, so stopServers finds it null in every other test.
     */
    private CmmsServer cmms;
    /**
     * Set only by storedSession; the reactivation test changes this customer's state on it
     * mid-test.
     */
    private HostLynxServer hostLynx;

    /** The settings screen of a user signed up and logged in at the CMMS stand-in. */
    private Activity cmmsSettings() throws Exception {
        // getDeviceId needs READ_PHONE_STATE, so the grant comes before the id is set.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        // The server's address is read back through baseUrl below rather than fixed, and its data
        // goes to a fresh temporary directory.
        cmms = new CmmsServer(0, Files.createTempDirectory("cmms").toFile());
        cmms.start();
        // Gives the CMMS client this server's base URL as its only address.
        CmmsApi.initialize(app, new String[] {cmms.baseUrl()}, "Paltel", "en", 5000, 5000, 1, "pico", "1.0", "15",
                false, false, "example.ch");
        // The sign-up takes two steps: startSignUp leaves a requestId in the client's CMMSAPI
        // preferences, and the server's validation code for that request is passed to signup.
        CmmsApi.startSignUp("41790000001", "41790000001", "CH", "en", false, null, "secret");
        CmmsApi.signup(cmms.validationCode(
                app.getSharedPreferences("CMMSAPI", Context.MODE_PRIVATE).getString("requestId", null)));
        CmmsApi.login(); // as the CMMS logins do: the client configuration's version is known
        // setup runs create, start, resume and visible, so the rows exist and take clicks when
        // this returns.
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** The main tab screen of a stored-session start, with the login's attributes, name and value. */
    private Activity storedSession(Set<Integer> flags, String... attributes) throws Exception {
        // Installs flags::contains as the variant predicate, so only ids in the set pass it.
        VariantFlags.install(app, flags::contains);
        // The stored-session start reaches the main screen, which needs the audio engine's service
        // bound.
        Screens.bindAudioEngine(app);
        hostLynx = new HostLynxServer(8580, "127.0.0.1:5160");
        hostLynx.addCustomer("dave", "dave-pw", "dave-secret");
        // attributes are flat name and value pairs: video.setting, 2, stun_setting, 2 sets two
        // attributes; an odd count would throw on the last name's missing value.
        for (int i = 0; i < attributes.length; i += 2) {
            hostLynx.setAttribute(attributes[i], attributes[i + 1]);
        }
        // Started only after every attribute is set, so the login reads them all.
        hostLynx.start();
        return Screens.startStoredSession(app, "dave", "dave-pw");
    }

    @After
    public void stopServers() {
        // JUnit makes a new instance for each test, so a field is non-null only if this test
        // started that server.
        if (cmms != null) {
            cmms.stop();
        }
        if (hostLynx != null) {
            hostLynx.stop();
        }
    }

    @Test
    public void theBalanceRowShowsTheCmmsBalance() throws Exception {
        Activity settings = cmmsSettings();
        settings.findViewById(ViewIds.balanceButton).performClick();
        // The balance row opens another screen, and the text is checked there; it is awaited
        // because it fills only after that screen opens.
        TextView balance = Screens.openNext(settings).findViewById(ViewIds.balanceText);
        assertTrue(Screens.await(() -> balance.getText().toString().equals("0.0 EUR")));
    }

    @Test
    public void theUpdateCheckTellsNoUpdateAndOffersTheDownloadOfOne() throws Exception {
        Activity settings = cmmsSettings();
        View check = settings.findViewById(ViewIds.updateCheckButton);
        check.performClick();
        // The first check finds no update, and the positive button closes that dialog before the
        // second check.
        Screens.awaitDialog(settings.getString(ResIds.no_update_title)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        CmmsApi.updatePushToken("token-2"); // a new push token: the server's client configuration moves on
        check.performClick();
        // Now an update is offered, and the negative button is the one that starts the download
        // caught below.
        Screens.awaitDialog(settings.getString(ResIds.update_available_title)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Intent download = Screens.next(settings);
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The download link must point at the CMMS server this test started.
        assertTrue(download.getDataString().startsWith(cmms.baseUrl()));
    }

    @Test
    public void inviteByEmailListsTheContactsNamesAndSendsTheInvitationToAPickedContactsAddress() throws Exception {
        // The test provider holds two contacts, each with one email row.
        TestContactsProvider contacts = TestContactsProvider.install();
        contacts.addData(contacts.addContact("Ann Lee", "ann"), Email.CONTENT_ITEM_TYPE, "ann@example.com", null);
        contacts.addData(contacts.addContact("Bob Stone", "bob"), Email.CONTENT_ITEM_TYPE, "bob@example.com", null);
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(ViewIds.inviteByEmailButton).performClick();
        Activity invite = Screens.openNext(settings);
        ListView list = invite.findViewById(ViewIds.inviteContactList);
        // Awaited because the list fills after the screen opens; both contacts show before any
        // filtering.
        assertTrue(Screens.await(() -> list.getCount() == 2));

        ((EditText) invite.findViewById(ViewIds.inviteSearchField)).setText("bob");
        // Read without an await, so the filter must apply as soon as setText runs.
        assertEquals(1, list.getCount());
        // Each row shows as name followed by the address in angle brackets.
        assertEquals("Bob Stone <bob@example.com>", list.getItemAtPosition(0));
        list.performItemClick(null, 0, list.getItemIdAtPosition(0));
        invite.findViewById(ViewIds.inviteButton).performClick();
        // The mail intent is taken from the application's started activities.
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"bob@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(app.getString(StringIds.invite_text), mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aCallStateChangeRefreshesTheBillingMessageUntilTheScreenIsDestroyed() throws Exception {
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        TextView billing = settings.get().findViewById(ViewIds.billingMessage);
        Prefs.setString(PrefKey.BILLING_LAST_SIP_MESSAGE, "Total:5-currency:EUR");
        EventBus.postSessionRefresh();
        ShadowLooper.idleMainLooper();
        // While the screen lives, the refresh event makes it reformat BILLING_LAST_SIP_MESSAGE:
        // Total:5-currency:EUR shows as Total: 5EUR.
        assertEquals("Total: 5EUR", billing.getText().toString());

        // After destroy, a new message with 7 is stored and posted, yet the text keeps 5, so the
        // destroyed screen no longer handles the refresh.
        settings.pause().stop().destroy();
        Prefs.setString(PrefKey.BILLING_LAST_SIP_MESSAGE, "Total:7-currency:EUR");
        EventBus.postSessionRefresh();
        ShadowLooper.idleMainLooper();
        assertEquals("Total: 5EUR", billing.getText().toString());
    }

    @Test
    public void theLoginsVideoAndStunRowsShowAndTheConnectionSwitchKeepsEachState() throws Exception {
        // 2: left to the user (SettingState.USER_CONTROLLED)
        Activity start = storedSession(Set.of(StringIds.featureVideo, StringIds.featureData), "video.setting", "2", "stun_setting", "2");
        AppPrefs.setLocalConnectionPolicy(NetworkSelection.BOTH_NETWORKS); // as the network settings store it
        // Selects the Settings tab and opens its screen by hand, since Robolectric's tab host
        // starts no tab activities.
        Activity settings = Screens.openTab(start, "Settings");
        assertEquals(View.VISIBLE, settings.findViewById(ViewIds.videoRow).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(ViewIds.stunRow).getVisibility());

        // With BOTH_NETWORKS stored the switch starts checked, so the first pass turns it off and
        // the second turns it on.
        for (boolean on : new boolean[] {false, true}) {
            CompoundButton connection = settings.findViewById(ViewIds.connectionPolicySwitch);
            assertTrue(connection.isEnabled() && connection.isChecked() != on);
            connection.performClick();
            // A fresh screen reads the state again, so this shows the click stored it rather than
            // only toggling the view.
            settings = Screens.openTab(start, "Settings");
            connection = settings.findViewById(ViewIds.connectionPolicySwitch);
            assertTrue(connection.isEnabled() && connection.isChecked() == on);
        }
    }

    @Test
    public void reactivationFromTheExitOptionsBringsTheServiceBackAndKeepsTheUserLoggedIn() throws Exception {
        Activity start = storedSession(Set.of(StringIds.featureExitButton, StringIds.featureAllExitOptions));
        Activity settings = Screens.openTab(start, "Settings");
        // Deactivated only after the screen is open, so the stored-session start itself logs in
        // normally.
        hostLynx.setState("dave", "SERVICE_DEACTIVATED");

        settings.findViewById(ViewIds.exitButton).performClick();
        // the confirm is the dialog's second button, which showCustomConfirmDialog gives the listener
        Screens.awaitDialog(settings.getString(ResIds.settings_confirm_title)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The dialog titled with StringIds.iP marks the end of the reactivation; awaitDialog
        // allows 20 s for it.
        Screens.awaitDialog(settings.getString(StringIds.iP));
        // After the reactivation the user stays logged in, with the stored name and remember-me
        // flag intact.
        assertTrue(LoginManager.isLoggedIn());
        assertEquals("dave", Prefs.getString(PrefKey.UPC_USERNAME));
        assertTrue(Prefs.getBoolean(PrefKey.UPC_REMEMBER_ME));
    }
}
