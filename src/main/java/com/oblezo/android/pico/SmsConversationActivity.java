/*
 * Shows one SMS thread for the number passed in the SMS extra. On creation it marks that number's
 * stored messages as no longer new and saves the table. It then resolves the contact's name and
 * photo and lists the messages through MessageAdapter, scrolled to the end. A
 * ConversationUpdateListener is registered with CallNameTable for the activity's lifetime and
 * removed in onDestroy. The options menu has one delete entry, which removes every row matching
 * the number, saves the table and closes the screen.
 */
package com.oblezo.android.pico;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblezo.android.pico.adapter.MessageAdapter;
import com.oblezo.android.pico.contacts.CallNameTable;
import com.oblezo.android.pico.contacts.ContactInfo;
import com.oblezo.android.pico.contacts.ContactStore;
import com.oblezo.android.pico.contacts.SmsListener;
import com.oblezo.log.image.DialogHelper;

import java.util.List;

public class SmsConversationActivity extends BasePicoActivity
{
  MessageAdapter adapter;
  private ContactInfo contact;
  ListView listView;
  List messages;
  private final int maxLength = 40;
  String phoneNumber;
  /**
   * Added to CallNameTable in onCreate and removed in onDestroy; the two calls must stay paired so
   * the table stops notifying this activity once it is gone.
   */
  SmsListener listener = new ConversationUpdateListener(this);
  EditText input;
  private Button sendButton;

  @Override
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    CallNameTable.addListener(this.listener);
    String str = getIntent().getStringExtra("SMS");
    setContentView(LayoutIds2.sms_conversation);
    this.phoneNumber = str;
    CallNameTable localCallNameTable = CallNameTable.getInstance();
    StringBuilder localStringBuilder = new StringBuilder();
    // Writes the PHONE_NUMBER condition into the builder; the delete handler builds the same
    // condition, so both act on the same rows.
    CallNameTable.appendCondition(localStringBuilder, false, "PHONE_NUMBER", true, str);
    ContentValues localContentValues = new ContentValues();
    localContentValues.put("IS_NEW", Boolean.valueOf(false));
    localCallNameTable.updateWhere(localContentValues, localStringBuilder);
    // The IS_NEW change is saved before the messages are read below.
    CallNameTable.save();
    this.contact = ContactStore.getInstance().getContactByAddress(str);
    TextView localTextView = (TextView)findViewById(ViewIds.contact_name);
    // A number not in the contact store gets a ContactInfo built here, with the number as its name
    // and contactId -1, so the code below can use this.contact without null checks.
    if (this.contact == null)
    {
      this.contact = new ContactInfo();
      this.contact.name = str;
      this.contact.contactId = -1L;
    }
    FeatureFlags.fitTextView(localTextView, this.contact.name, 25);
    this.listView = ((ListView)findViewById(ViewIds.message_list));
    this.messages = CallNameTable.getInstance().getMessages(str);
    this.adapter = new MessageAdapter(this, this.messages);
    this.listView.setAdapter(this.adapter);
    // Selects the last row so the newest message is in view; when there are no messages this
    // passes -1.
    this.listView.setSelection(-1 + this.adapter.getCount());
    ImageView localImageView = (ImageView)findViewById(ViewIds.contact_photo);
    byte[] arrayOfByte = this.contact.getPhoto();
    // The photo is drawn only when the array holds more than one byte, and it is scaled to 40 by
    // 40.
    if ((arrayOfByte != null) && (arrayOfByte.length > 1))
      localImageView.setBackgroundDrawable(DialogHelper.resize(arrayOfByte, 40, 40));
    this.input = ((EditText)findViewById(ViewIds.message_input));
    this.input.setOnClickListener(new ConversationScrollClickListener(this));
    this.sendButton = ((Button)findViewById(ViewIds.send_button));
    this.sendButton.setOnClickListener(new ConversationSendClickListener(this));
  }

  @Override
  public boolean onCreateOptionsMenu(Menu paramMenu)
  {
    super.onCreateOptionsMenu(paramMenu);
    paramMenu.add(0, 1041, 0, StringIds.delete_conversation).setIcon(DrawableIds.ic_menu_delete);
    return true;
  }

  @Override
  protected void onDestroy()
  {
    CallNameTable.removeListener(this.listener);
    super.onDestroy();
  }

  @Override
  public boolean onMenuItemSelected(int paramInt, MenuItem paramMenuItem)
  {
    switch (paramMenuItem.getItemId())
    {
    // Item 1041 is the delete entry added in onCreateOptionsMenu.
    case 1041:
      {
        CallNameTable localCallNameTable = CallNameTable.getInstance();
        String str = this.phoneNumber;
        StringBuilder localStringBuilder = new StringBuilder();
        CallNameTable.appendCondition(localStringBuilder, false, "PHONE_NUMBER", true, str);
        localCallNameTable.deleteWhere(localStringBuilder);
        CallNameTable.save();
        finish();
        break;
      }
    default:
      break;
    }
    // Returns true for every item, including ids it does not handle.
    return true;
  }

  @Override
  public void onPause()
  {
    super.onPause();
  }

  @Override
  public void onResume()
  {
    super.onResume();
  }
}
