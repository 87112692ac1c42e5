/*
 * Runs the Facebook sign-in screen. onCreate initialises the Facebook SDK and a callback manager,
 * and logs a Base64 SHA digest of each app signing certificate. It then registers this activity
 * with NativeContactChecker, wires the login button to a FacebookLoginCallback, starts a token
 * tracker, and shows either the disconnect or the retry button depending on whether a token is
 * stored. Login results reach the SDK through onActivityResult. Connect and disconnect outcomes
 * arrive in onConnectToSocial and onDisconnectToSocial. On success these notify the static
 * loginListener and leave the screen; on failure they show an error dialog.
 */
package com.oblezo.android.pico;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;
import com.oblezo.android.pico.paltel.AlertDialogs;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.android.pico.social.NativeContactChecker;
import com.oblezo.android.pico.social.SocialConnectionListener;
import com.oblezo.log.LogUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FacebookActivity extends BasePicoActivity implements SocialConnectionListener {

    private CallbackManager callbackManager;

    AccessTokenTracker tokenTracker;

    private boolean startedFromApp;

    /**
     * Static, so it is shared by every instance. It is notified after each successful connect or
     * disconnect, and nothing in this class resets it.
     */
    public static VoidCallback loginListener;

    /**
     * Set to true just before the sign-out that follows a failed connect, and cleared by
     * onFacebookLoggedOut once that sign-out is done.
     */
    boolean loginPending;

    private LoginButton loginButton;

    Button connectButton;

    /**
     * The sign-out that a failed connect made is done: no login is outstanding any more.
     */
    static void onFacebookLoggedOut(FacebookActivity activity) {
        activity.loginPending = false;
    }

    /**
     * Maps a social error code to a user message. Codes 41 and 42 have their own strings, and any
     * other code (for example 0) gets the default message.
     */
    private String swipePage(int socialErrorCode) {
        String errorDescription;
        switch (socialErrorCode) {
            case 41:
                errorDescription = getString(StringIds.socialErrorMessage41);
                break;
            case 42:
                errorDescription = getString(StringIds.socialErrorMessage42);
                break;
            default:
                errorDescription = getString(StringIds.socialErrorMessageDefault);
        }
        return errorDescription;
    }

    /**
     * Opens the main screen only when the activity was started with START_APP set to true, and
     * always finishes this screen. For example, with START_APP false the user simply returns to
     * whatever screen was underneath.
     */
    final void refreshStatusIcon() {
        if (startedFromApp) {
            final Intent mainActivity = new Intent(FacebookActivity.this, FeatureFlags.getMainGuiClass());
            startActivity(mainActivity);
        }
        finish();
    }

    @Override
    public final void onConnectToSocial(final boolean succeeded, final int socialErrorCode) {
        LogUtils.logDebug("FacebookActivity", "onConnectToSocial");
        hideProgress();
        if (succeeded) {
            if (loginListener != null) {
                loginListener.onComplete();
            }
            refreshStatusIcon();
        } else {
            // The failed connect is marked pending and the Facebook session is cleared, so a retry
            // from the dialog starts from a signed-out state.
            loginPending = true;
            LoginManager.getInstance().logOut();
            // A failed connect gets a retry callback, while a failed disconnect (below) only gets
            // a no-op callback.
            AlertDialogs.showDialog(this,
                    new FacebookRetryCallback(FacebookActivity.this),
                    swipePage(socialErrorCode), getString(StringIds.socialErrorTitle), true);
        }
    }

    @Override
    public final void onDisconnectToSocial(final boolean succeeded, final int socialErrorCode) {
        LogUtils.logDebug("FacebookActivity", "onDisconnectToSocial");
        hideProgress();
        if (succeeded) {
            if (loginListener != null) {
                loginListener.onComplete();
            }
            refreshStatusIcon();
        } else {
            AlertDialogs.showDialog(this,
                    new FacebookNoOpCallback(FacebookActivity.this),
                    swipePage(socialErrorCode), getString(StringIds.socialErrorTitle), true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Without this forwarding, the CallbackManager never sees the login result, so the
        // FacebookLoginCallback registered on the login button would not run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The SDK must be initialised before the layout containing the LoginButton is inflated,
        // and the callback manager is created before the button registers with it.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = new CallbackManagerImpl();

        setContentView(LayoutIds2.facebookLayout);
        // Logs the Base64 SHA key hash of every signing certificate, which is the form Facebook
        // asks for when registering an app. Lookup or digest failures are ignored and the screen
        // carries on.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                LogUtils.logDebug("FacebookActivity", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }

        NativeContactChecker.getInstance().register(this);
        // Defaults to false when the extra is absent, so the retry button stays hidden and
        // finishing does not reopen the main screen.
        startedFromApp = getIntent().getBooleanExtra("START_APP", false);

        String token = Prefs.getString(PrefKey.FACEBOOK_TOKEN);
        connectButton = (Button) findViewById(ViewIds.facebookDisconnectButton);
        loginButton = (LoginButton) findViewById(ViewIds.facebookLoginButton);
        loginButton.setReadPermissions("user_friends");
        loginButton.setReadPermissions("public_profile");
        loginButton.setReadPermissions("email");

        loginButton.registerCallback(callbackManager, new FacebookLoginCallback(this));

        // Creating the tracker starts it. It is stopped in onDestroy.
        tokenTracker = new FacebookTokenChangeListener(this);

        connectButton.setOnClickListener(new FacebookDisconnectClickListener(this));
        final Button retryButton = (Button) findViewById(ViewIds.facebookRetryButton);
        retryButton.setOnClickListener(new FacebookRetryClickListener(this));
        // A stored token shows disconnect and hides retry; no token does the reverse. Retry is
        // then hidden again unless START_APP was set, so with no token and START_APP false neither
        // button shows.
        if (token != null) {
            connectButton.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.GONE);
        } else {
            connectButton.setVisibility(View.GONE);
            retryButton.setVisibility(View.VISIBLE);
        }
        if (!startedFromApp) {
            retryButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the tracker created in onCreate so it receives no more token changes after the
        // activity is gone.
        tokenTracker.stopTracking();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
