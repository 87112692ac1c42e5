/*
 * Lets the user rename the group chat whose JID comes in the "GROUP" extra, starting from the
 * display name ChatStore holds. OK goes to GroupNameSaveListener and cancel goes to
 * GroupNameCancelListener. Of the custom action bar, only the title stays visible.
 */
package com.oblezo.android.pico.xmpp;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblezo.android.engine.xmpp.model.Contact;
import com.oblezo.android.engine.xmpp.store.ChatStore;
import com.oblezo.android.pico.BaseLangFileActivity;
import com.oblezo.android.pico.LayoutIds2;
import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.ViewIds;

public class XmppGroupNameActivity extends BaseLangFileActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window resizes for the soft keyboard, so the input and buttons stay on screen while
        // typing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(LayoutIds2.xmpp_group_name);
        String group = getIntent().getStringExtra("GROUP");
        Contact grpChat = ChatStore.getInstance()
                .getContactByJid(group);
        final EditText caption = findViewById(ViewIds.group_name_input);
        // grpChat is used directly, so the "GROUP" extra must be a JID that ChatStore knows.
        caption.setText(grpChat.getDisplayName());
        Button ok = findViewById(ViewIds.ok_button);
        // Both listeners receive the OK button itself along with the activity.
        ok.setOnClickListener(new GroupNameSaveListener(this, caption, grpChat, ok));
        Button cancel = findViewById(ViewIds.cancel_button);
        cancel.setOnClickListener(new GroupNameCancelListener(this, ok));

        // The returned view is searched for the title, counter and step layout, so the
        // action_bar_steps layout must contain all three.
        View actionBarCloseButton = setCustomActionBar(LayoutIds2.action_bar_steps, 5);

        TextView actionBarTitle = actionBarCloseButton.findViewById(
                ViewIds.action_bar_title);

        actionBarTitle.setText(getString(StringIds.group_name_title));

        TextView stepCounter = actionBarCloseButton.findViewById(ViewIds.action_bar_counter);
        // The step counter and step layout are hidden because this screen is a single step.
        stepCounter.setVisibility(View.GONE);

        LinearLayout actionBarStepLayout = actionBarCloseButton.findViewById(ViewIds.action_bar_step_layout);

        actionBarStepLayout.setVisibility(View.GONE);
    }

}
