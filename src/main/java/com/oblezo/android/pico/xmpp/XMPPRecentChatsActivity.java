/*
 * Lists one message per conversation with its contact's name, and opens that conversation on a
 * tap. It registers with ConversationStore in onCreate and unregisters in onDestroy. It rebuilds
 * the list on every resume and on every message change, moving the change onto the UI thread
 * first. The menu's two items use the fixed ids 1060 and 1061, which onMenuItemSelected matches to
 * open the add-contact or create-room screen.
 */
package com.oblezo.android.pico.xmpp;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oblezo.android.engine.xmpp.XmppService;
import com.oblezo.android.engine.xmpp.message.Message2;
import com.oblezo.android.engine.xmpp.message.MessageListener;
import com.oblezo.android.engine.xmpp.store.ConversationStore;
import com.oblezo.android.pico.BasePicoActivity;
import com.oblezo.android.pico.DrawableIds;
import com.oblezo.android.pico.LayoutIds2;
import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.ViewIds;

import java.util.List;

/**
 * The start screen's chat tab: the conversations, the latest first, each with its contact and last
 * message. A tap opens the conversation; the list follows the messages as they change. Its menu
 * adds a chat contact or makes a group chat.
 */
public class XMPPRecentChatsActivity extends BasePicoActivity implements MessageListener {

    /**
     * Set in onCreate; each refresh gives it a new adapter.
     */
    ListView chatList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.xmpp_recent_chats);
        chatList = (ListView) findViewById(ViewIds.recent_chats_list);
        chatList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are the Message2 objects from getLastMessages, so the tapped row's message
                // carries the conversation's JID.
                Message2 message = (Message2) parent.getItemAtPosition(position);
                startActivity(new Intent(XMPPRecentChatsActivity.this, XMPPConversationActivity.class)
                        .putExtra(jidExtra, message.jid));
            }
        });
        // Stays registered while the activity is paused as well; removeMessageListener in
        // onDestroy ends it.
        ConversationStore.getInstance().addMessageListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on each return to the screen, so the list is current even if no change was
        // reported meanwhile.
        refresh();
    }

    @Override
    protected void onDestroy() {
        ConversationStore.getInstance().removeMessageListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // 1060 and 1061 must match the ids checked in onMenuItemSelected, or the item opens
        // nothing.
        menu.add(0, 1060, 0, StringIds.menu_add_contact).setIcon(DrawableIds.ic_menu_add);
        menu.add(0, 1061, 0, StringIds.menu_create_room).setIcon(DrawableIds.ic_menu_add);
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (item.getItemId() == 1060) {
            startActivity(new Intent(this, XMPPAddContactActivity.class));
        } else if (item.getItemId() == 1061) {
            startActivity(new Intent(this, XMPPCreateRoomActivity.class));
        }
        // The super call runs for every item, including the two handled above.
        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * A change in any conversation rebuilds the whole list; jid and scroll are not used.
     */
    @Override
    public void onMessagesChanged(String jid, boolean scroll) {
        // The list view may only be touched on the UI thread, while this callback may come from
        // any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    final void refresh() {
        // Each call builds a new adapter over the store's current list.
        List messages = ConversationStore.getInstance().getLastMessages();
        chatList.setAdapter(new ArrayAdapter<Message2>(this, android.R.layout.simple_list_item_2,
                android.R.id.text1, messages) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The superclass inflates or reuses simple_list_item_2 and fills text1 from the
                // item's toString(), which the next lines overwrite.
                View row = super.getView(position, convertView, parent);
                // text1 gets the contact's display name from XmppService, and text2 the message
                // body.
                Message2 message = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(XmppService.getInstance()
                        .getDisplayName(message.jid));
                ((TextView) row.findViewById(android.R.id.text2)).setText(message.body);
                return row;
            }
        });
    }
}
