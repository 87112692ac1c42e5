package com.oblezo.android.pico;

import android.os.Bundle;
import android.widget.TextView;

import com.oblezo.android.engine.xmpp.XmppService;

/**
 * The local chat account: its JID and whether it is on line.
 */
public class XMPPProfileActivity extends BaseLangFileActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.xmpp_profile);
        XmppService service = XmppService.getInstance();
        ((TextView) findViewById(ViewIds.xmpp_profile_jid)).setText(service.getUserJid());
        ((TextView) findViewById(ViewIds.xmpp_profile_status)).setText(getString(service.isOnline()
                ? StringIds.presence_available : StringIds.presence_offline));
    }
}
