/*
 * Shows a searchable contact list whose mode comes from intent extras. "muc" selects group-chat
 * members, "muc_remove" returns a selection for removal, and "TRANSFER" sets a call-transfer
 * title. onCreate builds a CallSearchResult adapter, sets up the action bar, registers contact,
 * roster and presence listeners and starts LoadContactsTask; onDestroy removes the same listeners.
 * Helper listener classes call the static access methods to offer a typed number, finish a member
 * selection and restore the saved scroll position. isRtlLanguage shows the empty-results view
 * whenever the adapter has no rows.
 */
package com.oblezo.android.pico.xmpp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.oblezo.android.engine.xmpp.XmppService;
import com.oblezo.android.engine.xmpp.roster.ContactListener;
import com.oblezo.android.pico.BaseLangFileActivity;
import com.oblezo.android.pico.BasePicoActivity;
import com.oblezo.android.pico.DrawableIds;
import com.oblezo.android.pico.FeatureFlags;
import com.oblezo.android.pico.LayoutIds2;
import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.ViewIds;
import com.oblezo.android.pico.contacts.ContactChangeListener;
import com.oblezo.android.pico.contacts.ContactSyncer;
import com.oblezo.android.pico.roster.RosterListener;
import com.oblezo.android.pico.social.NativeContactChecker;
import com.oblezo.android.pico.social.SocialListener;
import com.oblezo.log.ui.DialogHelper;
import com.oblezo.ws.client.WsClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class XmppSearchContactsListActivity extends BaseLangFileActivity {
    /**
     * Read from "muc_arr" and passed to the adapter along with the mode flags.
     */
    String[] mucMembers;
    CallSearchResult adapter;
    ListView listView;
    LinearLayout footer;
    /**
     * All four flags are read from intent extras in onCreate and default to false.
     */
    boolean mucMode, removeMode, withGroups, transfer;
    TextView countView;
    EditText searchBox;
    /**
     * onCreate hands the adapter a new local list, not this field.
     */
    List contacts = new ArrayList();
    String roomName;

    /**
     * The listeners below are registered in onCreate and removed in onDestroy. rosterListener is
     * only attached to the adapter, and only outside member-selection mode.
     */
    ContactChangeListener contactListener = new SearchContactChangeListener(this);


    private final ContactListener connectionListener = new SearchContactListener(this);

    // Offers the typed text as a number entry when it is a phone number or a known service number
    static void access$1200(XmppSearchContactsListActivity activity, String query) {
        WsClient.getInstance();
        // Service numbers match only by exact string equality with the query.
        List serviceNumbers = Arrays.asList(WsClient.getServiceNumbers());
        LinearLayout numberLayout = activity.findViewById(ViewIds.number_result_layout);
        // The entry shows only for a non-empty query with the feature flag on that is a global
        // phone number or a listed service number. For example, "+4412345" passes the phone check.
        if (!query.equals("") && FeatureFlags.isResourceTrue(StringIds.feature_number_search)
                && (PhoneNumberUtils.isGlobalPhoneNumber(query) || serviceNumbers.contains(query))) {
            numberLayout.setVisibility(View.VISIBLE);
            ((TextView) activity.findViewById(ViewIds.number_result_text)).setText(query);
            // Each call sets a new listener bound to the current query, replacing the previous
            // one.
            numberLayout.setOnClickListener(new NumberClickListener(activity, query));
        } else {
            numberLayout.setVisibility(View.GONE);
        }
    }

    // Returns the selection for removal, or creates the room with the selected members
    static void access$1700(XmppSearchContactsListActivity activity) {
        List selected = activity.adapter.getSelected();
        // An empty selection does nothing and shows no dialog.
        if (!selected.isEmpty()) {
            String[] members = new String[selected.size()];
            // members is sized exactly, so toArray fills it and returns the same array; the intent
            // below therefore carries the filled selection.
            String[] memberArray = (String[]) activity.adapter.getSelected().toArray(members);
            if (activity.removeMode) {
                Intent intent = new Intent();
                intent.putExtra("muc_arr", members);
                Activity parent = activity.getParent();
                (parent == null ? activity : parent).setResult(222, intent);
                activity.finish();
            } else if (activity.roomName != null && !activity.roomName.equals("")) {
                String roomJid = XmppService.getInstance().getRoomJid(activity.roomName);
                List memberList = new ArrayList();
                if (memberArray != null) {
                    for (String member : memberArray) {
                        memberList.add(member);
                    }
                }
                // The room is added locally and its conversation opened only if createRoom
                // succeeds. On failure, a dialog shows and the screen stays.
                if (XmppService.getInstance().createRoom(roomJid, memberList)) {
                    XmppService.getInstance().addRoom(roomJid, activity.roomName, memberList);
                    activity.startActivity(new Intent(activity, XMPPConversationActivity.class)
                            .putExtra(BasePicoActivity.jidExtra, roomJid));
                    activity.finish();
                } else {
                    DialogHelper.show(activity, activity.getString(StringIds.room_creation_failed));
                }
            } else {
                DialogHelper.show(activity, activity.getString(StringIds.room_name_missing));
            }
        }
    }

    final void isRtlLanguage() {
        LinearLayout noResults = findViewById(
                ViewIds.empty_layout);
        // A null adapter or zero rows shows the empty view.
        if (adapter != null && adapter.getCount() > 0)
            noResults.setVisibility(View.GONE);
        else noResults.setVisibility(View.VISIBLE);

    }

    static void access$3100(XmppSearchContactsListActivity activity) {
        // -1 means no scroll position is saved, so the list is left where it is.
        if (CallSearchResult.scrollPosition != -1) {
            activity.listView.setSelection(CallSearchResult.scrollPosition);
            activity.listView.invalidate();
        }
    }

    SocialListener presenceListener = new SearchPresenceListener(this);

    RosterListener rosterListener = new SearchRosterListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.xmpp_search_contacts);
        mucMode = getIntent().getBooleanExtra("muc", false);
        removeMode = getIntent().getBooleanExtra("muc_remove", false);
        withGroups = getIntent().getBooleanExtra("WITH_GROUPS", false);
        mucMembers = getIntent().getStringArrayExtra("muc_arr");
        roomName = getIntent().getStringExtra("roomName");
        transfer = getIntent().getBooleanExtra("TRANSFER", false);
        listView = findViewById(ViewIds.contacts_list);
        List contacts = new ArrayList();
        adapter = new CallSearchResult(this, contacts, DrawableIds.default_avatar,
                mucMode, mucMembers, removeMode, null);
        // Outside member-selection mode, the adapter is told about roster changes.
        if (!mucMode)
            adapter.setRosterListener(rosterListener);
        CallSearchResult.reset();
        View actionBarCloseButton = setCustomActionBar(LayoutIds2.action_bar_steps, 5);

        TextView actionBarTitle = actionBarCloseButton.findViewById(ViewIds.action_bar_title);
        footer = actionBarCloseButton.findViewById(ViewIds.action_bar_step_layout);
        countView = actionBarCloseButton.findViewById(ViewIds.action_bar_counter);
        if (mucMode) {
            TextView header = actionBarCloseButton.findViewById(
                    ViewIds.action_bar_action);
            header.setText(getString(StringIds.done));
            footer.setVisibility(View.GONE);
            header.setOnClickListener(new DoneClickListener(this));
            // In add mode, an intent for XMPPCreateRoomActivity carrying roomName is handed to
            // setUpIntent.
            if (!removeMode) {
                Intent intent = new Intent(this, XMPPCreateRoomActivity.class);
                intent.putExtra("roomName", roomName);
                setUpIntent(intent);
                actionBarTitle.setText(getString(StringIds.add_participants));
            } else
                actionBarTitle.setText(getString(StringIds.participants));
            // The counter starts at zero selected.
            countView.setText("0 " + getString(StringIds.selected));
        } else {
            countView.setVisibility(View.GONE);
            footer.setVisibility(View.GONE);
        }

        // This overrides the titles set above: transfer comes first, then contacts outside muc
        // mode, otherwise participants. In add mode, the add_participants title is therefore
        // replaced.
        if (transfer) {
            actionBarTitle.setText(getString(StringIds.transfer_call));
        } else if (!mucMode) {
            actionBarTitle.setText(getString(StringIds.contacts));
        } else {
            actionBarTitle.setText(getString(StringIds.participants));
        }
        searchBox = findViewById(ViewIds.search_input);
        searchBox.addTextChangedListener(new SearchTextWatcher(this));
        // The adapter starts empty, so the empty view shows until contacts load.
        isRtlLanguage();

        ContactSyncer.addListener(contactListener);
        XmppService.getInstance().getRoster()
                .addListener(connectionListener);
        NativeContactChecker.getInstance().addListener(presenceListener);
        // Loading starts only after all listeners are registered.
        new LoadContactsTask(this).execute();

    }

    @Override
    protected void onDestroy() {
        listView = null;
        ContactSyncer.removeListener(contactListener);
        XmppService.getInstance().getRoster()
                .removeListener(connectionListener);
        NativeContactChecker.getInstance().removeListener(presenceListener);
        // The image loader is cleared here, and is paused and resumed in onPause and onResume.
        if (adapter != null)
            adapter.getImageLoader().clear();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In add-members mode, back returns to XMPPCreateRoomActivity with roomName instead of the
        // default back handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mucMode && !removeMode) {
            Intent intent = new Intent(this, XMPPCreateRoomActivity.class);
            intent.putExtra("roomName", roomName);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null)
            adapter.getImageLoader().pause();

    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null)
            adapter.getImageLoader().resume();
    }

}
