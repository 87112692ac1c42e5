/*
 * Runs the CMMS jobs of CmmsApi end to end against a CmmsServer, which is started before each test
 * on a fresh folder of language files and stopped after it. Most tests first sign up through the
 * helper that reads the request id from the "CMMSAPI" preferences and asks the server for its
 * validation code, then log in. The tests check what the API returns, what it keeps in those
 * preferences (user name, password, configuration version, URL position) and the HTTP codes it
 * throws as CmmsException. The last test gives the API a URL with no server behind it ahead of the
 * live one.
 */
package com.ixlator.android.cmms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.ixlator.android.cmms.api.Domain;
import com.ixlator.android.cmms.model.CallEntry;
import com.ixlator.android.cmms.model.CallItem;
import com.ixlator.android.cmms.model.ClientConfiguration;
import com.ixlator.android.cmms.model.ClientEntry;
import com.ixlator.android.cmms.model.ConfigItem;
import com.ixlator.android.cmms.model.LanguageResourceResult;
import com.ixlator.android.cmms.model.LoginResponse2;
import com.ixlator.android.cmms.model.ResponseStatus;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.cmms.CmmsServer;

/**
 * The CMMS jobs through CmmsApi against the stand-in server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class CmmsApiTest {

    private static final String IMEI = "356938035643809";
    private static final String USER = "41790000001";

    private Application app;
    private File languages;
    private CmmsServer server;

    @Before
    public void startServer() throws Exception {
        // The phone-state permission and the telephony ids are set before any API call; the device
        // id is the one that authenticate later sends, and the server must know it for the
        // account.
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId(IMEI);
        shadowOf(tm).setSubscriberId("228011234567890");
        // The domain folder gets a single English file holding "<strings/>", which the language
        // tests read back and which gives the domain its only language, "en".
        languages = Files.createTempDirectory("cmms").toFile();
        new File(languages, "example.ch").mkdir();
        Files.write(new File(languages, "example.ch/en.xml").toPath(), "<strings/>".getBytes());
        server = new CmmsServer(0, languages);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Only the URL list and the retry flag vary between tests; every other argument is the same
     * each time, and the login test expects its carrier, language and domain back in the
     * configuration.
     */
    private void initialize(String[] urls, boolean manualRetry) {
        CmmsApi.initialize(app, urls, "Paltel", "en", 5000, 5000, 1, "pico", "1.0", "15", manualRetry, false,
                "example.ch");
    }

    /**
     * startSignUp leaves its request id in the preferences; the server gives the validation code
     * it generated for that id, and signup with it completes the account for USER.
     */
    private String signUp() {
        initialize(new String[] {server.baseUrl()}, false);
        CmmsApi.startSignUp(USER, USER, "CH", "en", false, null, "secret");
        String requestId = prefs().getString("requestId", null);
        CmmsApi.signup(server.validationCode(requestId));
        return requestId;
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("CMMSAPI", Context.MODE_PRIVATE);
    }

    @Test
    public void languageFileIsFetchedThenNotModified() throws Exception {
        initialize(new String[] {server.baseUrl()}, false);
        // The folder of this path is not made by the test, yet the first fetch must write the file
        // there.
        File saved = new File(languages, "saved/en.xml");

        // Version "0" is older than any file the server holds, so the server sends the file:
        // status NONE and the saved file matches the server's "<strings/>".
        LanguageResourceResult first = CmmsApi.getClientLanguageResource("example.ch", "en", "Android", "0", saved.getPath(), false);
        assertTrue(first.isSuccess());
        assertEquals(ResponseStatus.NONE, first.getStatus());
        assertEquals("en", first.getLanguage());
        assertEquals("<strings/>", new String(Files.readAllBytes(saved.toPath())));

        // Sending back the version the first answer gave yields NOT_MODIFIED, which still counts
        // as a success.
        LanguageResourceResult second = CmmsApi.getClientLanguageResource("example.ch", "en", "Android", first.getVersion(),
                saved.getPath(), false);
        assertTrue(second.isSuccess());
        assertEquals(ResponseStatus.NOT_MODIFIED, second.getStatus());

        // The domain folder has no French file, so this fetch fails with ERROR.
        LanguageResourceResult missing = CmmsApi.getClientLanguageResource("example.ch", "fr", "Android", "0", saved.getPath(), false);
        assertFalse(missing.isSuccess());
        assertEquals(ResponseStatus.ERROR, missing.getStatus());
    }

    @Test
    public void signUpStoresTheCredentialsAndAWrongCodeIsRefused() {
        initialize(new String[] {server.baseUrl()}, false);
        // the number as a user types it, with its plus and spaces
        String number = "+41 79 000 00 01";
        // The number is given as typed while the user name is the bare digits; the account below
        // keeps the typed form in its first client entry and the digits as its phone number.
        CmmsApi.startSignUp(USER, number, "CH", "en", false, null, "secret");
        String code = server.validationCode(prefs().getString("requestId", null));
        try {
            // Appending a digit makes the code differ from the server's, which answers 403.
            CmmsApi.signup(code + "0");
            fail("a wrong code was accepted");
        } catch (CmmsException e) {
            assertEquals(403, e.getErrorCode());
        }
        // The "-" default comes back only when no user name was stored, so the refused code left
        // no credentials behind.
        assertEquals("-", prefs().getString("userName", "-"));

        LoginResponse2 account = CmmsApi.signup(code);
        assertEquals(USER, account.getPhoneNumber());
        assertEquals(number, ((ClientEntry) account.clientEntries.get(0)).value);
        assertEquals(USER, prefs().getString("userName", null));
        // The password that signup received is the one stored and the one getPassword returns.
        assertEquals(account.password, prefs().getString("password", null));
        assertEquals(account.password, CmmsApi.getPassword());
    }

    @Test
    public void loginReadsTheConfigurationAndKeepAliveSendsItsVersion() {
        signUp();
        ClientConfiguration configuration = CmmsApi.login();
        assertEquals("Paltel", configuration.carrier);
        assertEquals("example.ch", configuration.domainName);
        assertEquals("en", configuration.language);
        // Login stores the configuration's version, "1" on a fresh account, which keepAlive then
        // sends.
        assertEquals("1", prefs().getString("clientConfigurationVersion", null));

        KeepAliveResult alive = CmmsApi.keepAlive();
        assertNotNull(alive.getRequestId());
        assertFalse(alive.isUpdateAvailable());
        assertFalse(alive.isUpdateMandatory());

        // The stored password is overwritten and the API initialized again, so the login that
        // follows must be refused with 401.
        prefs().edit().putString("password", "wrong").commit();
        initialize(new String[] {server.baseUrl()}, false);
        try {
            CmmsApi.login();
            fail("a wrong password was accepted");
        } catch (CmmsException e) {
            assertEquals(401, e.getErrorCode());
        }
    }

    @Test
    public void pushTokenIsUpdatedAndTheAddressBookUploadedInBatches() {
        signUp();
        CmmsApi.login();
        CmmsApi.updatePushToken("token-1");
        // The push token changes the account's configuration, so keepAlive now reports an update,
        // and the next login lists the token among its items.
        assertTrue(CmmsApi.keepAlive().isUpdateAvailable());
        boolean found = false;
        for (Object item : CmmsApi.login().configItems)
            found |= ((ConfigItem) item).name.equals("pushToken") && ((ConfigItem) item).value.equals("token-1");
        assertTrue(found);

        List<String> own = Collections.singletonList(USER);
        List<String> other = Collections.singletonList("41790000002");
        List<String> none = Collections.emptyList();
        CallEntry first = new CallEntry("1", "Me", "", "", none, own);
        CallEntry stranger = new CallEntry("2", "Stranger", "", "", none, other);
        CallEntry second = new CallEntry("3", "Me again", "", "", none, own);

        // Only the entry whose number belongs to a signed-up account matches; the stranger's
        // number has no account.
        List matches = CmmsApi.checkAddressBookRecords(true, Arrays.asList(first, stranger), null, null).getEntries();
        assertEquals(1, matches.size());
        assertEquals("1", ((CallItem) matches.get(0)).id);

        // The fourth argument holds the entry already matched; only the new entry "3" comes back,
        // with the account's user name.
        matches = CmmsApi.checkAddressBookRecords(false, Collections.singletonList(second), new ArrayList(),
                Collections.singletonList(first)).getEntries();
        assertEquals(1, matches.size());
        assertEquals("3", ((CallItem) matches.get(0)).id);
        assertEquals(USER, ((CallItem) matches.get(0)).userName);

        // A null list gives an empty result, not an exception.
        assertEquals(0, CmmsApi.checkAddressBookRecords(true, null, null, null).getEntries().size());
    }

    @Test
    public void domainsClientStatusPopupAndCredentialsByImei() throws Exception {
        signUp();
        List domains = CmmsApi.getDomains().getDomains();
        assertEquals(1, domains.size());
        assertEquals("example.ch", ((Domain) domains.get(0)).getName());
        // The country code comes back in lower case, "ch".
        assertEquals("ch", ((Domain) domains.get(0)).getCountryCode());
        assertTrue(((Domain) domains.get(0)).isEnabled());
        // The domain's languages are "en" only, matching the one file in its folder.
        assertEquals(Collections.singletonList("en"), CmmsApi.getDomainLanguages("example.ch", "android").getLanguages());

        assertTrue(CmmsApi.updateClientStatus(USER, 2));
        assertEquals(2, CmmsApi.getClientStatus(USER));

        assertFalse(CmmsApi.getPopup(USER).accepted);
        assertTrue(CmmsApi.signPopup(USER));
        assertTrue(CmmsApi.getPopup(USER).accepted);

        String password = CmmsApi.getPassword();
        // With every preference cleared, authenticate by the device id alone must bring back the
        // same user name and password that signup stored.
        prefs().edit().clear().commit();
        initialize(new String[] {server.baseUrl()}, false);
        assertTrue(CmmsApi.authenticate(IMEI));
        assertEquals(USER, prefs().getString("userName", null));
        assertEquals(password, prefs().getString("password", null));
        try {
            // An id that has no account on the server is refused with 404.
            CmmsApi.authenticate("000000000000000");
            fail("credentials came for an unknown device");
        } catch (CmmsException e) {
            assertEquals(404, e.getErrorCode());
        }
    }

    @Test
    public void aFailedBaseUrlIsLeftForTheNextOne() throws Exception {
        String dead;
        // The socket takes a free local port and is closed at once, so the URL points at a port
        // with nothing listening.
        try (ServerSocket unused = new ServerSocket(0)) {
            dead = "http://127.0.0.1:" + unused.getLocalPort();
        }
        // Position 0 makes the API start with the dead URL.
        prefs().edit().putInt("urlPosition", 0).commit();
        initialize(new String[] {dead, server.baseUrl()}, true);
        String path = new File(languages, "saved.xml").getPath();

        // With manual retry on, the failed call does not move on to the next URL by itself: it
        // fails, and the stored position moves to 1 so that the next call uses the live server and
        // succeeds.
        assertFalse(CmmsApi.getClientLanguageResource("example.ch", "en", "Android", "0", path, true).isSuccess());
        assertEquals(1, prefs().getInt("urlPosition", -1));
        assertTrue(CmmsApi.getClientLanguageResource("example.ch", "en", "Android", "0", path, true).isSuccess());
    }
}
