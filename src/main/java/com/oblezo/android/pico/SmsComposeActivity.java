/*
 * Lets the user build a recipient list and write an SMS. Recipients come from the LIST string
 * extra at creation and from the contact picker result, and each one is shown through a
 * RecipientAdapter that shares the activity's recipients list. Every number is looked up in
 * ContactStore for a display name, and the number itself is used when no contact matches. Sending,
 * picking and the recipient input's key and focus handling go to listener objects built in
 * onCreate. The adapter's photo loader is paused, resumed and shut down in step with the activity
 * lifecycle.
 */
package com.oblezo.android.pico;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.oblezo.android.pico.adapter.Recipient;
import com.oblezo.android.pico.adapter.RecipientAdapter;
import com.oblezo.android.pico.contacts.ContactInfo;
import com.oblezo.android.pico.contacts.ContactStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SmsComposeActivity extends BasePicoActivity
{
  private RecipientAdapter adapter;

  /**
   * The adapter is given this same list; addRecipient and onCreate append to it and then pass it
   * back through setRecipients so the list view shows the new rows.
   */
  List recipients = new ArrayList();

  /**
   * Static entry point that lets the helper listener classes reach the private addRecipient.
   */
  static void addRecipientTo(SmsComposeActivity paramActivity, String paramString)
  {
    paramActivity.addRecipient(paramString);
  }

  private void addRecipient(String paramString)
  {
    // A linear scan by number means a number already in the list is ignored, so picking the same
    // contact twice adds only one row.
    Iterator localIterator = this.recipients.iterator();
    while (localIterator.hasNext())
    {
      Recipient localRecipient = (Recipient)localIterator.next();
      if (localRecipient.number.equals(paramString))
        return;
    }
    ContactInfo localContactInfo = ContactStore.getInstance().getContactByAddress(paramString);
    // Unknown numbers show as their own digits, so "5551234" with no contact gets the name
    // "5551234".
    String str = localContactInfo != null ? localContactInfo.name : paramString;
    this.recipients.add(this.adapter.createRecipient(str, paramString));
    this.adapter.setRecipients(this.recipients);
  }

  @Override
  protected void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
  {
    // Only results for request code 233 are handled, and a null or empty phone_number extra adds
    // nothing.
    if ((paramIntent != null) && (paramInt1 == 233))
    {
      String str = paramIntent.getStringExtra("phone_number");
      if (str != null)
        if (!str.equals(""))
          addRecipient(str);
    }
  }

  @Override
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(LayoutIds2.sms_compose);
    Object localObject = getIntent().getStringExtra("TEXT");
    EditText localEditText1 = (EditText)findViewById(ViewIds.message_input);
    localEditText1.setOnClickListener(new SmsComposeClickListener(this));
    if (localObject != null)
      localEditText1.setText((CharSequence)localObject);
    Button localButton = (Button)findViewById(ViewIds.send_button);
    localButton.setOnClickListener(new SmsSendClickListener(this, localEditText1));
    ImageButton localImageButton = (ImageButton)findViewById(ViewIds.contact_picker_button);
    localImageButton.setOnClickListener(new ContactPickerClickListener(this));
    EditText localEditText2 = (EditText)findViewById(ViewIds.recipient_input);
    localEditText2.setOnKeyListener(new SmsComposeKeyListener(this, localEditText2, localImageButton));
    localEditText2.setOnFocusChangeListener(new SmsComposeFocusListener(this, localEditText2, localImageButton));
    ListView localListView = (ListView)findViewById(ViewIds.recipient_list);
    // The adapter must exist before the LIST extra is processed and before any lifecycle method
    // calls getPhotoLoader, because those calls read this field.
    this.adapter = new RecipientAdapter(this, this.recipients);
    localListView.setAdapter(this.adapter);
    List localList = getIntent().getStringArrayListExtra("LIST");
    if (localList != null)
    {
      // Numbers from the intent do not go through addRecipient's duplicate check, so a number
      // listed twice yields two rows.
      Iterator localIterator = localList.iterator();
      while (localIterator.hasNext())
      {
        String str = (String)localIterator.next();
        ContactInfo localContactInfo = ContactStore.getInstance().getContactByAddress(str);
        String str1 = localContactInfo != null ? localContactInfo.name : str;
        this.recipients.add(this.adapter.createRecipient(str1, str));
      }
      this.adapter.setRecipients(this.recipients);
    }
  }

  @Override
  public void onDestroy()
  {
    this.adapter.getPhotoLoader().shutdown();
    super.onDestroy();
  }

  @Override
  public void onPause()
  {
    this.adapter.getPhotoLoader().pause();
    super.onPause();
  }

  @Override
  public void onResume()
  {
    this.adapter.getPhotoLoader().resume();
    super.onResume();
  }
}
