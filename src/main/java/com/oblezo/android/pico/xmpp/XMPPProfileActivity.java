/*
 * Shows the signed-in account's JID and whether it is on line. Both are read once from XmppService
 * when the screen is created, so later connection changes are not shown until it is created again.
 */
package com.oblezo.android.pico.xmpp;

import android.os.Bundle;
import android.widget.TextView;

import com.oblezo.android.engine.xmpp.XmppService;
import com.oblezo.android.pico.BaseLangFileActivity;
import com.oblezo.android.pico.LayoutIds2;
import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.ViewIds;

/**
 * The local chat account: its JID and whether it is on line.
 */
public class XMPPProfileActivity extends BaseLangFileActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.xmpp_profile);
        // isOnline picks between two string ids: true shows the available text, and false the
        // offline text.
        XmppService service = XmppService.getInstance();
        ((TextView) findViewById(ViewIds.xmpp_profile_jid)).setText(service.getUserJid());
        ((TextView) findViewById(ViewIds.xmpp_profile_status)).setText(getString(service.isOnline()
                ? StringIds.presence_available : StringIds.presence_offline));
    }
}
