/*
 * First step of creating a group chat: the user enters a name, which may be prefilled from the
 * roomName extra. OK passes the name on to the contact search in muc mode. Cancel closes the
 * screen, and so does a successful OK, so going back from the search does not return here.
 */
package com.oblezo.android.pico.xmpp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.oblezo.android.pico.BaseLangFileActivity;
import com.oblezo.android.pico.LayoutIds2;
import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.ViewIds;
import com.oblezo.log.ui.DialogHelper;

/**
 * The first step of a new group chat: its name. The next step picks its members.
 */
public class XMPPCreateRoomActivity extends BaseLangFileActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.xmpp_group_name);
        final EditText name = findViewById(ViewIds.group_name_input);
        // Only a non-null roomName extra prefills the field; otherwise it starts empty.
        if (getIntent().getStringExtra("roomName") != null) {
            name.setText(getIntent().getStringExtra("roomName"));
        }
        findViewById(ViewIds.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a name of only spaces counts as missing.
                String roomName = name.getText().toString().trim();
                // An empty name shows the missing-name dialog and keeps this screen open for
                // another try.
                if (roomName.length() == 0) {
                    DialogHelper.show(XMPPCreateRoomActivity.this, getString(StringIds.room_name_missing));
                    return;
                }
                // muc set to true and the trimmed roomName tell the search screen that it is
                // building a room with this name.
                startActivity(new Intent(XMPPCreateRoomActivity.this, XmppSearchContactsListActivity.class)
                        .putExtra("muc", true).putExtra("roomName", roomName));
                // Called after startActivity, so this step leaves the back stack once the search
                // opens.
                finish();
            }
        });
        findViewById(ViewIds.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
