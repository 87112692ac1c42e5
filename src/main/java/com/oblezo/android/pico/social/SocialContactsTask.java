/*
 * Downloads the account's social contacts from the CMMS service page by page on a background
 * thread. It mirrors them into the local record store, the device contact store and the chat
 * store. Each item is saved as a ContactRecord, its photo is refreshed when the url changed, and a
 * chat contact is inserted, linked to a device contact with the same address when one exists.
 * After all pages succeed, jids are cleared on device contacts whose records have chats and stale
 * records are removed. onPostExecute then reports to the owning checker.
 */
package com.oblezo.android.pico.social;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.ixlator.android.cmms.CmmsApi;
import com.ixlator.android.cmms.CmmsException;
import com.ixlator.android.cmms.api.SocialContactItem;
import com.ixlator.android.cmms.SocialContactsPage;
import com.oblezo.android.pico.FeatureFlags;
import com.oblezo.android.pico.contacts.ContactInfo;
import com.oblezo.android.pico.contacts.ContactStore;
import com.oblezo.log.LogUtils;
import com.oblezo.log.image.DialogHelper;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.List;

final class SocialContactsTask extends AsyncTask
{

    private SocialContactsPage pageResult;
    /**
     * Stays -1 unless a CmmsException ends the sync, in which case it holds that exception's error
     * code.
     */
    private int errorCode;
    final  NativeContactChecker owner;

    SocialContactsTask(final NativeContactChecker this$0) {
        super(); 
        errorCode = -1;
        owner = this$0;
    }

    /**
     * The byte parameter is ignored; this constructor only delegates to the one-argument
     * constructor.
     */
    SocialContactsTask(final NativeContactChecker contactchecker, byte byte1) {
        this(contactchecker);
        
    }
    
    private Void syncSocialContacts() {
        try {
        	
            boolean flag = false;
            int i = 0;
            // Every stored record is marked old before the first page; the records of this sync
            // are saved unmarked, and the ones still marked are dropped at the end. A failed sync
            // returns before that and drops none.
            ContactRecordStore.getInstance().clear();
            
            while(!flag) 
            {
            	// Pages are numbered from 0 and requested with the literal "APPLICATION". The
            	// result is kept in a field so onPostExecute can log it.
            	pageResult = CmmsApi.getSocialContactsPage(owner.accountId, "APPLICATION", i);
            	if(pageResult != null) 
            	{
            		List list = pageResult.getItems();
            		Iterator iterator = list.iterator();
            		while(iterator.hasNext()) 
            		{
            			SocialContactItem socialrecord = (SocialContactItem) iterator.next();
            			String s = socialrecord.getProfile().getId();
            			String s1 = socialrecord.getProfile().getPhotoUrl();
            			// The stored value is read before the record is saved, so it can be
            			// compared with the new photo url below.
            			String s3 = ContactRecordStore.getInstance().getPhotoHash(s);
            			ContactRecord contactrecord = new ContactRecord(socialrecord.getProfile().getId(),  socialrecord.getProfile().getFirstName(), socialrecord.getProfile().getLastName(), socialrecord.getProfile().getDisplayName(), socialrecord.getProfile().getEmail(), 
            					socialrecord.getProfile().getPhoneNumber(),socialrecord.getProfile().getPhotoUrl(),  socialrecord.getNetwork(), socialrecord.getNetworkId(), socialrecord.getStatus(), socialrecord.getStatusMessage(), socialrecord.getLocation(), 
            					socialrecord.getAddress(), socialrecord.getJid(), socialrecord.getCreated(),socialrecord.getUpdated());
            			long l = ContactRecordStore.getInstance().saveRecord(contactrecord);
            			// the photo is fetched again only when its url changed
            			if(s3 == null || !s3.equals(s1))
            			{
                    
            				ContactRecordStore contactrecordstore = ContactRecordStore.getInstance();
            				byte abyte0[] = null;
            				// A missing url or a failed download saves a null photo. A downloaded
            				// image is resized to 50x50 and stored as PNG bytes.
            				if(s1 != null) {
            					byte abyte1[] = FeatureFlags.downloadBytes(s1);
            					if(abyte1 != null)
            					{
            						Bitmap bitmap = DialogHelper.resize(abyte1, 50, 50).getBitmap();
            						ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            						bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, bytearrayoutputstream);
            						abyte0 = bytearrayoutputstream.toByteArray();
            					}
            				}
            				contactrecordstore.savePhoto(s, abyte0);
            			}
                    
            			ContactInfo contactinfo = ContactStore.getInstance().getContactByAddress(contactrecord.address);
            			com.oblezo.android.engine.xmpp.model.Contact contact;
            			// A record whose address matches a device contact becomes a chat contact
            			// under that contact's name with one marker nativeId, and the device
            			// contact gets the jid. Otherwise the chat contact uses the record's own
            			// name, the other marker, and the record's local id as contactId.
            			if(contactinfo != null) {
            				contact = new com.oblezo.android.engine.xmpp.model.Contact(contactrecord.jid, contactinfo.name);
            				contact.info.nativeId = -54321L;
            				ContactStore.getInstance().setJid(contactinfo.contactId, contactrecord.jid);
            			} else {
            				contact = new com.oblezo.android.engine.xmpp.model.Contact(contactrecord.jid, contactrecord.getName());
            				contact.info.nativeId = -12345L;
            				// When saveRecord returns -1, the local id is looked up from the
            				// stored record instead.
            				if(l == -1L)
            					l = ContactRecordStore.getInstance().getRecord(s).localId;
            				contact.info.contactId = l;
            			}
            			contact.visible = true;
            			com.oblezo.android.engine.xmpp.store.ChatStore.getInstance().insertContact(contact);
            		}	
            		i++;
            		// A page with fewer than 100 items ends the loop: 250 contacts take pages 0, 1
            		// and 2, holding 100, 100 and 50 items.
            		flag = list.size() < 100;
            	}
            }
            
        } catch(CmmsException cmmsexception) {
        	errorCode = cmmsexception.getErrorCode();
            LogUtils.logErrorException("SocialManager", "GetSocialContactsTask", cmmsexception);
            return null;
        }
        
        // Runs only after every page succeeded. For each stored record that already has a chat,
        // the matching device contact's jid is set to the empty string.
        List ist = ContactRecordStore.getInstance().getAll();
        for(Iterator iterator1 = ist.iterator(); iterator1.hasNext();) {
            ContactRecord contactrecord1 = (ContactRecord)iterator1.next();
            if(com.oblezo.android.engine.xmpp.store.ChatStore.getInstance().hasChat(contactrecord1.jid))
            {
                ContactInfo contactinfo1 = ContactStore.getInstance().getContactByAddress(contactrecord1.address);
                if(contactinfo1 != null)
                    ContactStore.getInstance().setJid(contactinfo1.contactId, "");
            }
        }

        ContactRecordStore contactrecordstore1;
        StringBuilder stringbuilder;
        contactrecordstore1 = ContactRecordStore.getInstance();
        stringbuilder = new StringBuilder();        
        // The condition selects records whose old column is 1, which are the ones not saved again
        // in this sync.
        ContactRecordStore.appendCondition(stringbuilder, false, "old", true, "1");
        contactrecordstore1.runQuery(stringbuilder);
        return null;
    }

    protected final Object doInBackground(Object aobj[])
    {
        return syncSocialContacts();
    }

    protected final void onPostExecute(Object obj)
    {
        // Runs on the main thread after doInBackground returns, including after a sync that ended
        // on a CmmsException, so the owner is told in both cases.
        super.onPostExecute((Void)obj);
        LogUtils.logDebug("SocialManager", (new StringBuilder("getSocialContactsTask: ")).append(pageResult).toString());
        owner.onFinished();
    }
}
