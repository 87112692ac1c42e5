/*
 * Runs the invite screen. onCreate reads the invite method from the INVITE_METHOD extra, which
 * must name an InviteMethod constant or valueOf throws. It then starts ContactLoadTask3 to fill
 * the contact list and wires search, invite and cancel. inviteController starts as null; when it
 * is set, its lifecycle helper is told of pause, resume and destroy. showProgress and hideProgress
 * manage one non-cancelable progress dialog.
 */
package com.oblezo.android.pico;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.oblezo.android.pico.invite.InviteSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity displaying invite actions.
 */

public class InviteActivity extends BasePicoActivity {

    /**
     * Untyped list of contacts to invite. searchQuery starts empty, so no filter applies until the
     * user types.
     */
    List contacts = new ArrayList();
    ListView contactList;
    InviteMethod inviteMethod;
    /**
     * Null until set elsewhere, which is why every lifecycle forward checks it first.
     */
    InviteSession inviteController = null;
    String searchQuery = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.inviteLayout);
        inviteMethod = InviteMethod.valueOf(getIntent().getStringExtra("INVITE_METHOD"));
        contactList = (ListView) findViewById(ViewIds.inviteContactList);
        new ContactLoadTask3(this).execute();

        EditText searchField = (EditText) findViewById(ViewIds.inviteSearchField);
        searchField.addTextChangedListener(new SearchWatcher(InviteActivity.this, searchField));

        Button inviteButton = (Button) findViewById(ViewIds.inviteButton);
        inviteButton.setOnClickListener(new InviteClickListener(this));
        Button cancelButton = (Button) findViewById(ViewIds.inviteCancelButton);
        cancelButton.setOnClickListener(new CloseClickListener(this));
        displayInformationBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (inviteController != null) {
            inviteController.getLifecycleHelper().onDestroy();
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {

        // Back finishes the screen and is still passed on to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        // The helper is notified before the base class on pause and resume, but after it on
        // destroy.
        if (inviteController != null)
            inviteController.getLifecycleHelper().onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        if (inviteController != null)
            inviteController.getLifecycleHelper().onResume();
        super.onResume();
    }

    private ProgressDialog progressDialog3;

    /**
     * Creates and shows a dialog only when none exists, so repeated calls show a single dialog.
     * The user cannot cancel it.
     */
    @Override
    public final void showProgress() {
        if (progressDialog3 == null) {
            progressDialog3 = new ProgressDialog(InviteActivity.this);
            progressDialog3.setMessage(getResources().getString(StringIds.progressMessage));
            progressDialog3.setTitle(getResources().getString(StringIds.progressTitle));
            progressDialog3.setCancelable(false);
            progressDialog3.show();
        }
    }

    @Override
    public final void hideProgress() {
        // Does nothing when no dialog is shown. The field is reset so the next showProgress builds
        // a new dialog.
        if (progressDialog3 != null) {
            progressDialog3.cancel();
            progressDialog3 = null;
        }
    }
}
