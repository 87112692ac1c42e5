package com.oblezo.android.pico.xmpp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.oblezo.android.engine.xmpp.XmppService;
import com.oblezo.android.engine.xmpp.model.Contact;
import com.oblezo.android.engine.xmpp.store.ChatStore;
import com.oblezo.android.pico.BasePicoActivity;
import com.oblezo.android.pico.LayoutIds2;
import com.oblezo.android.pico.ViewIds;

import java.util.ArrayList;
import java.util.List;

/**
 * The start screen's chat tab: the chat contacts that have a conversation, by name, read again
 * each time the tab shows; a tap opens the conversation.
 */
public class XMPPRecentChatsActivity extends BasePicoActivity {

    private final List<Contact> chats = new ArrayList<Contact>();
    private ArrayAdapter<String> names;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.xmpp_recent_chats);
        names = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(ViewIds.recent_chats_list);
        list.setAdapter(names);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(XMPPRecentChatsActivity.this, XMPPConversationActivity.class)
                        .putExtra(jidExtra, chats.get(position).jid));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        chats.clear();
        names.clear();
        for (Contact contact : (List<Contact>) XmppService.getInstance().getRoster().getContacts()) {
            if (ChatStore.getInstance().hasChat(contact.jid)) {
                chats.add(contact);
                names.add(contact.getDisplayName());
            }
        }
    }
}
