/*
 * Tests the CMMS-backed login screens that wait on a progress dialog, and a few of their edge
 * cases, against a local CmmsServer whose language directory holds only sbb.ch with an empty
 * English file. One SBB case goes from the launcher through the domain list to the validation
 * step, and another opens that step from stored preferences. The PelephoneLoginActivity cases
 * check that the screen is created with its feature off, and that validation failures with code 13
 * don't block the main thread and end in the remote-number dialog. The last case signs up a number
 * and checks that PelephoneTCActivity loads its terms text.
 */
package com.oblezo.android.pico.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlator.android.cmms.CmmsApi;
import com.oblezo.android.infra.VariantFlags;
import com.oblezo.android.pico.IdRes;
import com.oblezo.android.pico.PelephoneTCActivity;
import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.ViewIds;
import com.oblezo.android.pico.login.BaseCmmsLoginActivity;
import com.oblezo.android.pico.login.sbb.SBBLoginActivity;
import com.oblezo.android.pico.login.sbb.SbbLoginState;
import com.oblezo.android.pico.paltel.LoginResult;
import com.oblezo.android.pico.pelephone.PelephoneLoginActivity;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.android.pico.prefs.TypedPrefKey;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.cmms.CmmsServer;

/**
 * The screens that wait on a progress dialog, against the CMMS stand-in on the languages array's
 * address: the dialog shows (its spinner is a framework drawable) while the request runs, and the
 * screen goes on with the answer.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgressDialogsTest {

    /**
     * Both fields are set for each test by startServer, and the server is stopped after each test.
     */
    private Application app;
    private CmmsServer server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        File languages = Files.createTempDirectory("cmms").toFile();
        // Only sbb.ch exists, so the SBB domain list must hold exactly one entry.
        new File(languages, "sbb.ch").mkdir();
        Files.write(new File(languages, "sbb.ch/en.xml").toPath(), "<strings/>".getBytes());
        server = new CmmsServer(8090, languages);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theSbbLoginShowsItsProgressWhileItFetchesTheLanguageFile() throws Exception {
        Screens.bindAudioEngine(app);
        // login_type SBB with only cmms_login_enabled on must make SBBLoginActivity the screen
        // after the start.
        VariantFlags.install(app, id -> id == StringIds.cmms_login_enabled, Map.of(StringIds.login_type, "SBB"));
        Activity login = Screens.openNext(Screens.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
        assertEquals(SBBLoginActivity.class, login.getClass());
        // The list appears and fills after the fetch, so both its presence and its single row are
        // awaited.
        assertTrue("the domains show", Screens.await(() -> login.findViewById(ViewIds.sbb_domain_list) != null
                && ((ListView) login.findViewById(ViewIds.sbb_domain_list)).getCount() == 1));

        ListView domains = login.findViewById(ViewIds.sbb_domain_list);
        // Selects the only domain and presses login.
        domains.performItemClick(domains.getChildAt(0), 0, 0);
        login.findViewById(ViewIds.sbb_domain_login_button).performClick();
        // The dialog is taken right after the click with no wait, so it must be shown before any
        // answer arrives.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());

        assertTrue("the validation screen shows", Screens.await(() -> login.findViewById(ViewIds.sbb_validate_login_button) != null));
        // The dialog must be dismissed by the time the validation button exists.
        assertFalse(progress.isShowing());
    }

    @Test
    public void theSbbValidationScreenKeepsTheUsersStoredCredentials() throws Exception {
        VariantFlags.install(app, id -> id == StringIds.cmms_login_enabled, Map.of(StringIds.login_type, "SBB"));
        Prefs.setString(PrefKey.UPC_DOMAIN, "sbb.ch");
        // The VALIDATE state and the stored user details below put the screen straight into its
        // validation step.
        Prefs.setTypedEnum(TypedPrefKey.SBB_LOGIN_STATE, SbbLoginState.VALIDATE);
        Prefs.setString(PrefKey.SBB_USERNAME, "ann@sbb.ch");
        Prefs.setString(PrefKey.SBB_PASSWORD, "ann-pw");
        Prefs.setString(PrefKey.SBB_PHONE_NUMBER, "+41791234567");

        // setup runs the lifecycle up to resume, so the fields are filled when it returns.
        Activity login = Robolectric.buildActivity(SBBLoginActivity.class).setup().get();
        // The preferences' store outlives a test: the other SBB case starts from the splash.
        Prefs.setTypedEnum(TypedPrefKey.SBB_LOGIN_STATE, SbbLoginState.SPLASH);
        assertEquals("ann@sbb.ch", ((EditText) login.findViewById(ViewIds.sbb_validate_username)).getText().toString());
        assertEquals("ann-pw", ((EditText) login.findViewById(ViewIds.sbb_validate_password)).getText().toString());
        assertEquals("+41791234567", ((EditText) login.findViewById(ViewIds.sbb_validate_phone)).getText().toString());
        // Opening the screen must not overwrite or clear the stored user name.
        assertEquals("ann@sbb.ch", Prefs.getString(PrefKey.SBB_USERNAME));
    }

    @Test
    public void thePelephoneLoginIsCreatedWithItsFeatureOff() {
        // Every flag reads off, including feature_pelephone_login.
        VariantFlags.install(app, id -> false, Map.of(StringIds.login_type, "PELEPHONE_CLIENT"));
        // Only create runs, because the check is that onCreate completes as the platform requires.
        Activity login = Robolectric.buildActivity(PelephoneLoginActivity.class).create().get();
        // What the platform checks after onCreate, throwing SuperNotCalledException when it is false.
        assertTrue("super.onCreate ran", (boolean) ReflectionHelpers.getField(login, "mCalled"));
    }

    @Test
    public void thePelephoneLoginRetriesAValidationAnswered13OffTheMainThreadThenOffersTheRemoteNumber() throws Exception {
        Screens.bindAudioEngine(app);
        // Both the CMMS login and the feature flag are on this time.
        VariantFlags.install(app, id -> id == StringIds.cmms_login_enabled || id == StringIds.feature_pelephone_login,
                Map.of(StringIds.login_type, "PELEPHONE_CLIENT"));
        // The stored domain is the one the language directory holds.
        Prefs.setString(PrefKey.UPC_DOMAIN, "sbb.ch");
        PelephoneLoginActivity login = (PelephoneLoginActivity) Screens.openNext(Screens.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
        // The welcome page is awaited and its next button pressed before any results are fed in.
        assertTrue("the welcome shows", Screens.await(() -> login.findViewById(ViewIds.welcome_next_button) != null));
        login.findViewById(ViewIds.welcome_next_button).performClick();

        long start = System.currentTimeMillis();
        // Robolectric runs the test on the main thread, so a FAILURE with 13 that slept or waited
        // here would show in the elapsed time.
        login.onValidateResult(null, LoginResult.FAILURE, 13);
        // 2000 ms bounds the first call alone.
        assertTrue("the main thread goes on", System.currentTimeMillis() - start < 2000);
        // retry runs 1 to 4, so four more failures follow the first, five in all, matching the
        // message "after 4 retries".
        for (int retry = 1; retry < 5; retry++) {
            login.onValidateResult(null, LoginResult.FAILURE, 13);
        }
        // Only the latest alert dialog is checked, and its title must be remote_number_title.
        assertEquals("after 4 retries", app.getString(StringIds.remote_number_title),
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
    }

    @Test
    public void theCarrierTermsScreenShowsTheServersText() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The sign-up reads the device id, which needs the permission granted above.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        BaseCmmsLoginActivity.showCmmsDialog(app, false);
        CmmsApi.startSignUp("972501234567", "972501234567", "IL", "en", false, null, "secret");
        // The request id is read back from the "CMMSAPI" preferences and passed to the server for
        // the matching validation code, which completes the sign-up that startSignUp began.
        CmmsApi.signup(server.validationCode(app.getSharedPreferences("CMMSAPI", Context.MODE_PRIVATE).getString("requestId", null)));
        // The terms screen's user is the number that was just signed up.
        Prefs.setString(PrefKey.PELEPHONE_USERNAME, "972501234567");

        Activity terms = Robolectric.buildActivity(PelephoneTCActivity.class).setup().get();
        // Taken right after setup, so the progress dialog must already be shown during creation.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue("the progress showed", progress instanceof ProgressDialog);
        TextView text = terms.findViewById(IdRes.terms_text);
        // The text loads after the screen opens, so its length is awaited before the comparison.
        assertTrue("the terms show", Screens.await(() -> text.getText().length() > 0));
        assertEquals("Terms of use of pico", text.getText().toString());
        // Once the text has arrived, the progress dialog must no longer be showing.
        assertFalse(progress.isShowing());
    }
}
