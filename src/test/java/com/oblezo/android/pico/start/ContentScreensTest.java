/*
 * Opens each content screen the way the app does and checks what it loads. Help shows HTML built
 * from a string array, and about shows the version text. The two web views show their URLs, the
 * support form sends an ACTION_SEND intent, and the Facebook screen's buttons show or hide
 * depending on whether a token is stored. setUp installs variant flags first, so the exit screen
 * has help and about buttons for the first test to click.
 */
package com.oblezo.android.pico.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.login.widget.LoginButton;
import com.oblezo.android.infra.VariantFlags;
import com.oblezo.android.pico.ExitActivity;
import com.oblezo.android.pico.FacebookActivity;
import com.oblezo.android.pico.HelpContentActivity;
import com.oblezo.android.pico.R;
import com.oblezo.android.pico.ResIds;
import com.oblezo.android.pico.SupportActivity;
import com.oblezo.android.pico.UPCAboutContentActivity;
import com.oblezo.android.pico.ViewIds;
import com.oblezo.android.pico.WebPageActivity;
import com.oblezo.android.pico.WebViewActivity;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.log.GeneralUtils;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The screens that show content: help and about from the exit screen, the web pages, the support
 * mail and the Facebook screen, each opened as the app opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the variant's exit screen offers help and about
        VariantFlags.install(app, id -> id == ResIds.aboutButton || id == ResIds.helpButton);
    }

    private static WebView webView(Activity screen, int id) {
        return (WebView) screen.findViewById(id);
    }

    @Test
    public void helpAboutWebPagesAndSupportShowTheirContent() throws Exception {
        Activity exit = Screens.open(new Intent(app, ExitActivity.class));
        exit.findViewById(ViewIds.helpButton).performClick();
        // openNext opens the activity that the exit screen has just started, so the class checked
        // is whatever the help button actually led to.
        Activity help = Screens.openNext(exit);
        assertEquals(HelpContentActivity.class, help.getClass());
        // The expected HTML is built with the same helper and string array as the screen uses, so
        // the test keeps no copy of the help text.
        assertEquals(GeneralUtils.buildHtml(help, app.getResources().getStringArray(R.array.helpPage)),
                shadowOf(webView(help, R.id.web_view)).getLastLoadDataWithBaseURL().data);
        exit.findViewById(ViewIds.aboutButton).performClick();
        Activity about = Screens.openNext(exit);
        assertEquals(UPCAboutContentActivity.class, about.getClass());
        assertEquals("Pico v1.0", ((TextView) about.findViewById(ViewIds.version_text)).getText().toString());

        // The customer id must be stored before the tab opens, because the loaded URL is the
        // customer page URL with the id appended, giving url + "c42".
        Prefs.setString(PrefKey.UPC_CUSTOMER_ID, "c42");
        Activity tab = Screens.open(new Intent(app, WebViewActivity.class));
        assertEquals(app.getString(R.string.customer_page_url) + "c42", shadowOf(webView(tab, ViewIds.webView)).getLastLoadedUrl());
        Activity page = Screens.open(new Intent(app, WebPageActivity.class));
        assertEquals(app.getString(R.string.web_page_url), shadowOf(webView(page, R.id.webPage)).getLastLoadedUrl());

        // the support mail: too short a description is refused once, then the mail carries both
        new File(ContentScreensTest.class.getResource("/logcat/logcat").toURI()).setExecutable(true);
        Activity support = Screens.open(new Intent(app, SupportActivity.class));
        ((EditText) support.findViewById(ViewIds.support_email_input)).setText("alice@example.com");
        EditText description = (EditText) support.findViewById(ViewIds.support_description_input);
        description.setText("Hi");
        support.findViewById(ViewIds.support_submit_button).performClick();
        // Too short a description gives the kg toast and starts nothing; assertNull confirms that
        // no intent was queued.
        assertEquals(app.getString(R.string.kg), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        description.setText("No ring on incoming calls");
        support.findViewById(ViewIds.support_submit_button).performClick();
        // The second submit, with a longer description, queues the send intent. Its text opens
        // with the contact address line and ends with the description after a blank line.
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Email for Contact: alice@example.com\n"));
        assertTrue(text, text.endsWith("\n\nNo ring on incoming calls"));
        // The screen finishes only after a successful send, not after the refused one.
        assertTrue(support.isFinishing());
    }

    @Test
    public void facebookScreenShowsItsLoginButtonAndNobodySignsIn() throws Exception {
        // the app's signing certificate, as the device gives it
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("3082")};
        Activity facebook = Screens.open(new Intent(app, FacebookActivity.class).putExtra("START_APP", true));
        LoginButton login = (LoginButton) facebook.findViewById(ViewIds.facebookLoginButton);
        assertEquals(View.VISIBLE, login.getVisibility());
        assertEquals("Log in with Facebook", login.getText().toString());
        // not connected: no disconnect, a retry
        assertEquals(View.GONE, facebook.findViewById(ViewIds.facebookDisconnectButton).getVisibility());
        assertEquals(View.VISIBLE, facebook.findViewById(ViewIds.facebookRetryButton).getVisibility());
        // Clicking login stores no token and leaves the screen open.
        login.performClick();
        assertNull(Prefs.getString(PrefKey.FACEBOOK_TOKEN));
        assertFalse(facebook.isFinishing());

        Prefs.setString(PrefKey.FACEBOOK_TOKEN, "token");
        // After a token is stored, the reopened screen swaps the buttons, so their visibility is
        // decided from FACEBOOK_TOKEN when the screen opens.
        facebook = Screens.open(new Intent(app, FacebookActivity.class).putExtra("START_APP", true));
        assertEquals(View.VISIBLE, facebook.findViewById(ViewIds.facebookDisconnectButton).getVisibility());
        assertEquals(View.GONE, facebook.findViewById(ViewIds.facebookRetryButton).getVisibility());
    }
}
